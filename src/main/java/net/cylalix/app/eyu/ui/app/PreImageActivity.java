/*
 * Shows the image URLs carried by an ImagePackage intent extra as a swipeable pager, opening at
 * the "index" extra, and lets the user save the page on screen to external storage. onCreate
 * builds one PreImageFragment per URL for PhotoViewAdapter and keeps pos and the "n of total"
 * caption in step with the selected page. The title's save button reads pos at click time and asks
 * for confirmation in a custom NiftyDialogBuilder dialog. savePicture then fetches the bitmap
 * through ImageLoader, writes it as a time-named JPEG and hands the file to the media scanner.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.utils.UIHelper;

public class PreImageActivity extends FragmentActivity{
	private List<Fragment> photoFragments;
	private ViewPager viewPager;
	private TextView textView;
	private ImagePackage imagePackage;
	/**
	 * Same list as imagePackage.getUrls(); index i matches fragment i in photoFragments and page i
	 * in the pager.
	 */
	private List<String> urls;
	/**
	 * Index of the page on screen: set from the "index" extra, then by onPageSelected, and read by
	 * the save button.
	 */
	private int pos =0;
	private ImageButton leftBtn;
	private Button rightBtn;
	private TextView title;

	private void initTitle() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("查看图片");
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		rightBtn = (android.widget.Button) findViewById(R.id.rightBtn2);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("保存");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// urls is only read when the button is clicked, so it is fine that onCreate calls
				// initTitle before urls is assigned.
				showSaveDialog(urls.get(pos));
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_view_image);
		initTitle();
		imagePackage = (ImagePackage) getIntent().getSerializableExtra(
				"imagePackage");
		pos = getIntent().getIntExtra("index", 0);
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		textView = (TextView) findViewById(R.id.textView1);
		photoFragments = new ArrayList<Fragment>();
		// The intent must carry an "imagePackage" extra with a non-null URL list; nothing here
		// checks for null.
		urls = imagePackage.getUrls();
		for (int i = 0; i < urls.size(); i++) {
			photoFragments.add(PreImageFragment.newInstance(urls.get(i)));
		}
		viewPager.setAdapter(new PhotoViewAdapter(getSupportFragmentManager(),
				photoFragments));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pos = position;
				// The caption is 1-based: selecting position 0 of 5 URLs formats photo_size with 1
				// and 5.
				textView.setText(getString(R.string.photo_size, position+1, urls
						.size()));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Selecting the page that is already current fires no onPageSelected, so the next line
		// sets the caption directly for the starting page.
		viewPager.setCurrentItem(pos);
		textView.setText(getString(R.string.photo_size, pos+1, urls.size()));
	}
	
	private void showSaveDialog(final String url){
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		View customView = LayoutInflater.from(this).inflate(R.layout.msg_savepic_dialog_view, null);
		TextView savepic_tv = (TextView) customView.findViewById(R.id.savepic_tv);
		savepic_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The choice dialog is closed before saving begins, and savePicture shows its own
				// progress dialog once loading starts.
				dialogBuilder.dismiss();
				savePicture(url);
			}
		});
		dialogBuilder.setCustomView(customView, this);
		dialogBuilder.withTitle(null).withMessage(null)
		.withDividerColor(null).show();
	}

	private void savePicture(String url) {
		ImageLoader.getInstance().loadImage(url, EyuApplication.defaultOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                UIHelper.showDialog(PreImageActivity.this, "正在保存...");
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            	UIHelper.dismissdialog();
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            	UIHelper.dismissdialog();
            	final String photo_name_path;
                try {  
                	// If this directory cannot be created, the FileOutputStream below throws and
                	// its catch ends the save with nothing written.
                	String take_photo_save_path = Environment.getExternalStorageDirectory()+"/diandi100/";
                	File file = new File(take_photo_save_path);
                	if(!file.exists()){
                		file.mkdirs();
                	}
                    // Dots replace colons in the time part of the name, and the time has
                    // one-second resolution, so two saves in the same second use the same path and
                    // the later one overwrites the earlier.
                    String filename = DateFormat  
                            .format("yyyy-MM-dd HH.mm.ss", System.currentTimeMillis())  
                            .toString() + ".jpg";  
                    photo_name_path = take_photo_save_path + filename;
                } catch (Exception e) {  
                    e.printStackTrace();  
                    return;
                }

                try {
                    FileOutputStream fos = new FileOutputStream(photo_name_path);  
                    // The image is always re-encoded as JPEG at quality 100, whatever format the
                    // source URL served.
                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos); 
                    fos.flush();  
                    fos.close();  
                    // The toast appears only after a successful write; a failed write is logged
                    // and the return skips the scan step.
                    Toast.makeText(PreImageActivity.this, "已保存到相册", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.i("eee", e.toString());
                    return;
                }
                
                try {  
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photo_name_path)));
                    msc = new MediaScannerConnection(PreImageActivity.this, 
							   new MediaScannerConnection.MediaScannerConnectionClient() {
										@Override
										public void onMediaScannerConnected() {
											msc.scanFile(photo_name_path, "image/jpeg");
										}
							@Override
							public void onScanCompleted(String path, Uri uri) {
								msc.disconnect();
							}
                	});
                }catch (Exception e) {  
                    e.printStackTrace();  
                    Log.i("eee", e.toString());
                }
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            	
            }
        });
		
	}
	/**
	 * Held in a field because the anonymous scanner client has to reach the connection object it
	 * is passed to while that object is still being constructed.
	 */
	MediaScannerConnection msc = null;

	/**
	 * Serves the pre-built fragments by index; the page count always equals the list size.
	 */
	class PhotoViewAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public PhotoViewAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
