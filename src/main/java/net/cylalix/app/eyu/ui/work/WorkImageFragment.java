package net.cylalix.app.eyu.ui.work;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.utils.UIHelper;
import net.cylalix.app.eyu.widget.photoview.PhotoViewAttacher;

/**
 * 看图，大图方案
 */
public class WorkImageFragment extends Fragment {
    /**
     * Kept in a field so the scanner callbacks can reach the connection that created them; each
     * save replaces it.
     */
    private MediaScannerConnection msc = null;
    private DisplayImageOptions options;
    private ImageView mImageView;
    private ProgressBar mProgressBar;
    
    /**
     * Set by a cast in onCreate, which throws ClassCastException if the fragment is hosted by any
     * other activity.
     */
    private WorkImageActivity mActivity;
    
    /** 加载的图片路径 **/
    private String filePath;
    
    private PhotoViewAttacher mAttacher;
    
    public static Fragment newInstance(String url) {
        WorkImageFragment f = new WorkImageFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mActivity = (WorkImageActivity)getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.work_image_fragment, null);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	mImageView = (ImageView)view.findViewById(R.id.imgView);
    	mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
    }
    
    /**
     * Recycles the shown bitmap unless it is the shared copy in the loader's memory cache, which
     * other views showing the same URL may still draw.
     */
    @Override
    public void onDestroy() {
    	recycleImageView();
    	super.onDestroy();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        
        filePath = getArguments().getString("url");
        if (filePath != null) {
        	if (!filePath.startsWith("http")) {
        		filePath = "file://" + filePath;
        	}
		}
        
        // Needs mImageView, which onViewCreated sets before onActivityCreated runs.
        mAttacher = new PhotoViewAttacher(mImageView);
        
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				mActivity.toggleBar();
			}
		});
        
        mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				showSaveDialog(filePath);
				return true;
			}
		});
        
        loadImage();
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	// This hint can arrive before the views exist, hence the null checks; resetting here makes
    	// a page shown again start at its fitted scale.
    	if (!isVisibleToUser) {
    		if (mImageView != null && mAttacher != null) {
    			mAttacher.reset();
    		}
    	}
    }
    
    private void loadImage(){
        ImageLoader.getInstance().displayImage(filePath,
        		mImageView, EyuApplication.defaultOptions(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            	mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
            	// Each callback skips UI work once the host is gone or finishing, since the load
            	// may end after the user has left.
            	if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
            	String message = null;
                // Maps each of the loader's failure types to a message for the user, then hides
                // the spinner.
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
            	if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
            	mProgressBar.setVisibility(View.GONE);
            	// Makes the attacher recompute its matrix for the new drawable's size; without it,
            	// zoom would use the old bounds.
            	mAttacher.update();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
            	mProgressBar.setVisibility(View.GONE);
            }

        });
    }
    
	/**显示保存图片的Dialog**/
	private void showSaveDialog(final String url) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.msg_savepic_dialog_view, null);
		TextView savepic_tv = (TextView) view.findViewById(R.id.savepic_tv);
		savepic_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the save starts, so the saving progress dialog is
				// the only one shown.
				dialogBuilder.dismiss();
				savePicture(url);
			}
		});
		dialogBuilder.setCustomView(view, getActivity());
		dialogBuilder.withTitle(null).withMessage(null)
				.withDividerColor(null).show();
	}
	
	private void savePicture(final String url) {
		// Loads through the loader again, so a picture already cached in memory or on disk is not
		// downloaded a second time.
		ImageLoader.getInstance().loadImage(url,
				EyuApplication.defaultOptions(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						UIHelper.showDialog(getActivity(), "正在保存...");
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						UIHelper.dismissdialog();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						UIHelper.dismissdialog();
						try {
							// 在SD卡创建图片保存目录
							String take_photo_save_path = Environment
									.getExternalStorageDirectory()
									+ "/diandi100/";
							// The save directory is created, with any missing parents, when it
							// does not exist.
							File file = new File(take_photo_save_path);
							if (!file.exists())
								file.mkdirs();
							// 创建以时间戳为名的图片文件

							String filename = DateFormat.format(
									"yyyy-MM-dd HH.mm.ss",
									System.currentTimeMillis()).toString()
									+ ".jpg";
							final String photo_name_path = take_photo_save_path
									+ filename;
							// 写图
							try {
								FileOutputStream fos = new FileOutputStream(
										photo_name_path);
								// Writes at JPEG quality 100 whatever the source format was.
								loadedImage.compress(
										Bitmap.CompressFormat.JPEG, 100, fos);
								fos.flush();
								fos.close();
								Toast.makeText(getActivity(), "已保存到相册",
										Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								Log.i("eee", e.toString());
								// A failed write returns before the gallery notices, and the
								// success toast shows only after close succeeds.
								return;
							}

							// 通知图库更新
							try {
								// The gallery is notified twice: by the scan broadcast and by a
								// MediaScannerConnection that scans once connected and disconnects
								// after the scan completes.
								getActivity()
										.sendBroadcast(
												new Intent(
														Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
														Uri.parse("file://"
																+ photo_name_path)));
								msc = new MediaScannerConnection(
										getActivity(),
										new MediaScannerConnection.MediaScannerConnectionClient() {
											public void onMediaScannerConnected() {
												msc.scanFile(photo_name_path,
														"image/jpeg");
											}

											public void onScanCompleted(
													String path, Uri uri) {
												msc.disconnect();
											}
										});
								msc.connect();
							} catch (Exception e) {
								e.printStackTrace();
								Log.i("eee", e.toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}
    
    private void recycleImageView() {
    	// Only a BitmapDrawable has a bitmap to recycle; other drawables are just detached.
    	Drawable d = mImageView.getDrawable();
        if(d != null && d instanceof BitmapDrawable){
        	Bitmap bmp = ((BitmapDrawable) d).getBitmap();
        	if (!isInMemoryCache(bmp)) {
        		bmp.recycle();
        	}
        }
        // Clearing the image and the drawable's callback leaves no reference between the view and
        // the released drawable.
        mImageView.setImageBitmap(null);
        if(d != null){
        	d.setCallback(null);
        }
    }
    
    private boolean isInMemoryCache(Bitmap bmp) {
    	// Compares by reference against every cached bitmap, so the cost grows with the number of
    	// entries in the cache.
    	for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
    		if (ImageLoader.getInstance().getMemoryCache().get(key) == bmp) {
    			return true;
    		}
    	}
    	return false;
    }
}
