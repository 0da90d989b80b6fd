/*
 * Loads a user's avatar by number, preferring a JPEG cached in the user-photo directory and
 * otherwise fetching it through QueryHeadManager. A cached file counts as fresh for three minutes
 * after it was last written; an older one is deleted and the image requested again. A fetched
 * small logo is decoded, written back to the same path for the next call and shown. A null result
 * or a reported error falls back to the default user icon drawable. The two display methods differ
 * only in the options passed to ImageLoader on a cache hit.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.UserHeadLogo;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.QueryHeadManager;
import net.cylalix.app.eyu.utils.ImageFile;
import net.cylalix.app.eyu.utils.LocalFileControl;

public class DiandiImageView extends ImageView {

	/**
	 * Lets the anonymous load callbacks refer to this view.
	 */
	private DiandiImageView webImageView = this;


	public DiandiImageView(Context context) {
		this(context, null);
	}

	public DiandiImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DiandiImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void displayImage(final String diandiNo) {
		// The cache path is the user-photo directory plus the number and ".jpg"; for number 123
		// the file is 123.jpg.
		String filePath = LocalFileControl.getInstance(getContext())
				.getUserPhotoPath() + diandiNo + ".jpg";
		File file = new File(filePath);

		// 3 * 60 * 1000 is 180,000 ms, so a file written two minutes ago is reused and one written
		// four minutes ago is fetched again.
		if (file.exists()
				&& System.currentTimeMillis() - file.lastModified() < 3 * 60 * 1000) {
			String uri = "file://" + filePath;
			ImageLoader.getInstance().displayImage(uri, webImageView,
					EyuApplication.displayOptions(true, false));
		} else {
			if (file.exists()) {
				// Deleting the stale file first means a failed fetch leaves no old copy to be
				// reused later.
				file.delete();
			}
			
			
			QueryHeadManager manager = new QueryHeadManager();

			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<UserHeadLogo>() {

				@Override
				public void OnStart() {
				}

				@Override
				public void OnError(String msg) {
					// An error with an empty message leaves the current image unchanged.
					if (!TextUtils.isEmpty(msg)) {
						ImageLoader.getInstance().displayImage(
								"drawable://ico_user_default",
								webImageView,
								EyuApplication
										.displayOptions(false, false));
					}
				}

				@Override
				public void OnEnd(UserHeadLogo result) {
					if (result != null) {
							// Rebuilt here to the same path as the outer filePath.
							String filePath = LocalFileControl
									.getInstance(getContext())
									.getUserPhotoPath() + diandiNo + ".jpg";
						byte[] data = result.getSmallLogo();
						Bitmap bitmap = bytes2Bimap(data);
						ImageFile imageFile = new ImageFile();
						imageFile.writeBitmapToFile(bitmap, filePath,
										Bitmap.CompressFormat.JPEG, 50 * 1024);
						setImageBitmap(bitmap);
						
						
					} else {
						ImageLoader.getInstance().displayImage(
								"drawable://ico_user_default",
								webImageView,
								EyuApplication
										.displayOptions(false, false));
					}
				}
			});
			manager.queryHead(diandiNo);
		}

	}
	
	public void displayWeiboImage(final String diandiNo) {
		String filePath = LocalFileControl.getInstance(getContext())
				.getUserPhotoPath() + diandiNo + ".jpg";
		File file = new File(filePath);

		if (file.exists()
				&& System.currentTimeMillis() - file.lastModified() < 3 * 60 * 1000) {
			String uri = "file://" + filePath;
			// The only difference from displayImage: the second display option is true on a cache
			// hit.
			ImageLoader.getInstance().displayImage(uri, webImageView,
					EyuApplication.displayOptions(true, true));
		} else {
			if (file.exists()) {
				file.delete();
			}
			
			
			QueryHeadManager manager = new QueryHeadManager();

			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<UserHeadLogo>() {

				@Override
				public void OnStart() {
				}

				@Override
				public void OnError(String msg) {
					if (!TextUtils.isEmpty(msg)) {
						ImageLoader.getInstance().displayImage(
								"drawable://ico_user_default",
								webImageView,
								EyuApplication
										.displayOptions(false, false));
					}
				}

				@Override
				public void OnEnd(UserHeadLogo result) {
					if (result != null) {
							String filePath = LocalFileControl
									.getInstance(getContext())
									.getUserPhotoPath() + diandiNo + ".jpg";
						byte[] data = result.getSmallLogo();
						Bitmap bitmap = bytes2Bimap(data);
						ImageFile imageFile = new ImageFile();
						imageFile.writeBitmapToFile(bitmap, filePath,
										Bitmap.CompressFormat.JPEG, 50 * 1024);
						setImageBitmap(bitmap);
						
						
					} else {
						ImageLoader.getInstance().displayImage(
								"drawable://ico_user_default",
								webImageView,
								EyuApplication
										.displayOptions(false, false));
					}
				}
			});
			manager.queryHead(diandiNo);
		}

	}

	/**
	 * Returns null for an empty array; otherwise BitmapFactory decodes it, and BitmapFactory
	 * returns null for data it cannot decode.
	 */
	public Bitmap bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}
}
