/*
 * Serves pages of praise pictures to a pager. Each page is built on demand with a zoomable image
 * view and a progress bar that follows the asynchronous load through the image loader. One
 * ImageZoomState and one touch listener are created in the constructor and handed to every page's
 * zoom view once its bitmap arrives, so all pages share the same zoom state. A separate dialog
 * path asks whether to save a picture; on confirmation it loads the picture again and inserts it
 * into the media store under a timestamp title.
 */
package net.cylalix.app.eyu.ui.archives.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ArchivesPraiseItem;
import net.cylalix.app.eyu.ui.archives.views.ArchivesUtil;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.utils.UIHelper;
import net.cylalix.app.eyu.widget.zoom.ImageZoomState;
import net.cylalix.app.eyu.widget.zoom.ImageZoomView;
import net.cylalix.app.eyu.widget.zoom.SimpleImageZoomListener;

public class ImagePraiseAdapter extends PagerAdapter {
	/**
	 * The list is held by reference. getCount and instantiateItem read it directly.
	 */
	private List<ArchivesPraiseItem> mImages;
	/**
	 * Passed to ArchivesUtil.defaultOptions only for remote URLs; local files always load with
	 * false.
	 */
	private boolean mIsWebp;
	/**
	 * A single zoom state shared by every page's zoom view and by zoomListener.
	 */
	private ImageZoomState zoomState;
	private SimpleImageZoomListener zoomListener;
	private LayoutInflater mInflater;
	private Context mContext;

	public ImagePraiseAdapter(Context context, List<ArchivesPraiseItem> imgs,
			boolean isWebp) {
		this.mContext = context;
		mImages = imgs;
		mIsWebp = isWebp;
		mInflater = LayoutInflater.from(context);
		zoomState = new ImageZoomState();
		zoomListener = new SimpleImageZoomListener();
		zoomListener.setZoomState(zoomState);
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	/**
	 * instantiateItem returns the page view itself as the key, so an identity check is enough.
	 */
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast holds because the key object is always the inflated page view.
		container.removeView((View) object);
	}

	/**
	 * A new zoom view goes in at index 0 of the frame, so it draws beneath any children the layout
	 * already holds. The bitmap and touch handling are attached only in onLoadingComplete; a
	 * failed or cancelled load just hides the progress bar and leaves the page without an image.
	 */
	@Override
	public Object instantiateItem(final ViewGroup container,
			final int position) {

		final ArchivesPraiseItem archivesPraiseItem = mImages.get(position);

		View convertView = mInflater.inflate(R.layout.item_archives_image,
				null);
		FrameLayout frameLayout = (FrameLayout) convertView
				.findViewById(R.id.item_layout);
		final ImageZoomView zoomView = new ImageZoomView(mContext);
		frameLayout.addView(zoomView, 0);
		final ProgressBar progressBar = (ProgressBar) convertView
				.findViewById(R.id.progressBar1);
		String url = archivesPraiseItem.getPicUrl();

		if (!url.startsWith("http")) {
			url = "file://" + url;
			ImageLoader.getInstance().loadImage(
					url,
					ArchivesUtil.defaultOptions(false),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String uri, View view,
								Bitmap pictureBitmap) {
							progressBar.setVisibility(View.GONE);
							// The zoom state and touch listener are wired here only after a bitmap
							// exists for this page.
							zoomView.setImageZoomState(zoomState);
							zoomView.setOnTouchListener(zoomListener);
							zoomView.setImage(pictureBitmap);

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							progressBar.setVisibility(View.GONE);
						}
					});
		} else {
			// This branch matches the local one except that the URL is used unchanged and the webp
			// flag reaches the load options.
			ImageLoader.getInstance().loadImage(url,
					ArchivesUtil.defaultOptions(mIsWebp),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String uri, View view,
								Bitmap pictureBitmap) {
							progressBar.setVisibility(View.GONE);
							zoomView.setImageZoomState(zoomState);
							zoomView.setOnTouchListener(zoomListener);
							zoomView.setImage(pictureBitmap);

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							progressBar.setVisibility(View.GONE);
						}
					});
		}

		// The page must be added to the container before it is returned, because the returned
		// object is the page view itself.
		container.addView(convertView);
		return convertView;
	}

	/**
	 * The left button only closes the dialog. The right button closes it and then starts
	 * savePicture for the same item.
	 */
	private void showSaveDialog(final ArchivesPraiseItem archivesPraiseItem) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(mContext);
		dialogBuilder.withTitle("提示").withMessage("是否保存该图片？")
				.withDividerColor(null).withButtonLeftText("取消")
				.withButtonRightText("确定")
				.setButtonLeftClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setButtonRightClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						savePicture(archivesPraiseItem);
					}
				}).show();
	}

	/**
	 * Reloads the picture from its stored URL with the application's default options. A progress
	 * dialog opens when loading starts and closes on completion or failure.
	 */
	private void savePicture(ArchivesPraiseItem archivesPraiseItem) {

		ImageLoader.getInstance().loadImage(
				archivesPraiseItem.getPicUrl(),
				EyuApplication.defaultOptions(),
				new ImageLoadingListener() {

					public void onLoadingCancelled(String arg0, View arg1) {
					}

					public void onLoadingComplete(String arg0, View arg1,
							final Bitmap bitmap) {

						// The progress dialog is closed before the insert, so an insert error
						// leaves no dialog behind.
						UIHelper.dismissdialog();
						try {
							// The title is the current local time: date, then hour (kk runs 1 to
							// 24), minutes and seconds joined by dots.
							String newname= DateFormat.format(
									"yyyy-MM-dd kk.mm.ss",
									System.currentTimeMillis()).toString();
							// The image is inserted with an empty description. Any exception is
							// only logged, and the success toast is then skipped.
							MediaStore.Images.Media.insertImage(
									mContext.getContentResolver(), bitmap,
									newname,
									"");
							Toast.makeText(mContext,
									"保存成功!", Toast.LENGTH_SHORT)
									.show();
							
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						UIHelper.dismissdialog();
					}

					public void onLoadingStarted(String arg0, View arg1) {
						UIHelper.showDialog(mContext,
								"正在保存...");
					}
				});
	}

}
