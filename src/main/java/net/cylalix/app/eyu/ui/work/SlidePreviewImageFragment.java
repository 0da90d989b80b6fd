/*
 * One page of the image gallery: it loads a single image URL into a pinch-zoomable ImageView and
 * lets the user save it to external storage. The URL comes in through newInstance arguments and is
 * read in onActivityCreated, which runs after onViewCreated has found the views, so loading starts
 * only once the views exist. A tap closes the host activity. A long press opens a save dialog,
 * which reloads the image through the image loader, writes it as a JPEG and asks the media scanner
 * to index it. Zoom is reset when the page is swiped out of view, and the displayed bitmap is
 * recycled in onDestroy.
 */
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
 * @des 支持缩放的图片浏览
 */
public class SlidePreviewImageFragment extends Fragment {
	private ImageView mImageView;
	private PhotoViewAttacher mAttacher;
	private String filePath;
	private ProgressBar mProgressBar;
	private DisplayImageOptions options;

	/**
	 * Packs the URL into the arguments Bundle so it survives fragment re-creation by the state
	 * pager adapter.
	 */
	public static Fragment newInstance(String url) {
		SlidePreviewImageFragment f = new SlidePreviewImageFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.slide_preview_image_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mImageView = (ImageView) view.findViewById(R.id.imgView);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		filePath = getArguments().getString("url");
		if (filePath != null && !filePath.startsWith("http") && !filePath.startsWith("drawable://")) {
			filePath = "file://" + filePath;
		}

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
		        .cacheOnDisk(true).build();
		// The attacher wraps the ImageView created in onViewCreated to add zoom and tap handling.
		mAttacher = new PhotoViewAttacher(mImageView);
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				getActivity().finish();
			}
		});
		
		mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog(filePath);
                // Returning true consumes the long press, so no tap handling follows it.
                return true;
            }
        });

		loadImage();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When this page goes off screen, it resets zoom so the image shows unzoomed when the user
		// comes back. The null checks cover calls made before the views exist.
		if (!isVisibleToUser) {
			if (mImageView != null && mAttacher != null) {
				mAttacher.reset();
			}
		}
	}

	/**
	 * Shows the progress bar while the image loads and hides it on failure, success or cancel. The
	 * callbacks that follow start return early if the activity is gone or finishing.
	 */
	private void loadImage() {
		ImageLoader.getInstance().displayImage(filePath, mImageView,
				EyuApplication.defaultOptions(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						mProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						String message = null;
						// Maps each failure type to a user-facing message; any type not listed
						// leaves message null.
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
						// The attacher has to recompute its bounds once the real bitmap is set, or
						// zoom would use the placeholder's size.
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
	
	/**
	 * Builds a dialog with one "save picture" text; tapping it closes the dialog and then starts
	 * saving the given URL.
	 */
	private void showSaveDialog(final String url) {

        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.msg_savepic_dialog_view,
                null);
        TextView savepic_tv = (TextView) view.findViewById(R.id.savepic_tv);

        savepic_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                savePicture(url);
            }
        });

        dialogBuilder.setCustomView(view, getActivity());
        dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null)
                .show();
	}

    /**
     * Kept as a field so the scanner callbacks, which run later, can reach the same connection to
     * scan and then disconnect.
     */
    private MediaScannerConnection msc = null;

    /**
     * Saves a picture in steps. The image loader fetches the bitmap, then the bitmap is written to
     * a timestamp-named JPEG in a fixed folder under external storage, then the gallery is told
     * about the new file. Each step returns early on an exception, so a failed write does not
     * trigger a scan.
     */
    private void savePicture(final String url) {
        ImageLoader.getInstance().loadImage(url, EyuApplication.defaultOptions(),
        new ImageLoadingListener() {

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
				final String photo_name_path;
				try {
					String take_photo_save_path = Environment
							.getExternalStorageDirectory() + "/diandi100/";
					File path = new File(take_photo_save_path);
					if (!path.exists()) {
						// Creates the folder and any missing parent folders before the file is
						// written.
						path.mkdirs();
					}
					// Dots instead of colons keep the timestamp usable as a file name; files saved
					// within the same second share a name.
					String currentTime = DateFormat
							.format("yyyy-MM-dd HH.mm.ss",
									System.currentTimeMillis()).toString();
					String imgFileName = currentTime + ".jpg";
					
					photo_name_path = take_photo_save_path + imgFileName;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				try {
					FileOutputStream fileOutputStream = new FileOutputStream(
							photo_name_path);
					// Quality 100 is the maximum JPEG quality.
					loadedImage.compress(Bitmap.CompressFormat.JPEG,
							100, fileOutputStream);
					fileOutputStream.flush();
					fileOutputStream.close();
					Toast.makeText(
							getActivity(),
							"已保存到相册",
							Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					Log.i("eee", e.toString());
					return;
				}
				try {
                    // Asks for the media scan in two ways, a broadcast and a scanner connection;
                    // the connection scans once connected and disconnects once the scan completes.
                    getActivity().sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                                    + photo_name_path)));
                    
                    msc = new MediaScannerConnection(getActivity(),
                            new MediaScannerConnection.MediaScannerConnectionClient() {
                                public void onMediaScannerConnected() {
                                    msc.scanFile(photo_name_path, "image/jpeg");
                                }

                                public void onScanCompleted(String path, Uri uri) {
                                    msc.disconnect();
                                }
                            });
                    msc.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("eee", e.toString());
                }

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
    }

	@Override
	public void onDestroy() {
		recycleImageView();
		super.onDestroy();
	}

	/**
	 * Frees the shown bitmap's memory and detaches the drawable so the view and drawable no longer
	 * reference each other.
	 */
	private void recycleImageView() {
		Drawable d = mImageView.getDrawable();
		if (d != null && d instanceof BitmapDrawable) {
			Bitmap bmp = ((BitmapDrawable) d).getBitmap();
			bmp.recycle();
		}
		mImageView.setImageBitmap(null);
		if (d != null) {
			d.setCallback(null);
		}
	}
}
