/*
 * Reads video entries from the device's external media store into lists of ImageItem or File, and
 * offers Universal Image Loader options and helpers for showing video thumbnails. getImageItems
 * and getVideoFiles each run one MediaStore query and walk the cursor from its last row backwards.
 * They keep only rows whose file still exists on disk and whose duration is positive.
 * getImageItems calls getThumbPath once for every kept row, so each video costs a second query.
 * The remaining helpers stand alone: two ways of extracting a frame bitmap, a media-scanner
 * broadcast and image-loader display.
 */
package net.cylalix.app.eyu.ui.loacl.media.video;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.loacl.media.photo.ImageItem;

public class VideoUtils {

	/**
	 * Shared mutable list open to any caller; nothing in this class reads or writes it.
	 */
	public static List<ImageItem> sImageItems = new ArrayList<ImageItem>();

	/**
	 * Returns videos as ImageItem of type 2 with id, display name, modification time as subtitle,
	 * path, duration and, when present on disk, a thumbnail path. Rows whose file is missing or
	 * whose duration is 0 or less are dropped, so an empty store or all-invalid rows give an empty
	 * list.
	 */
	public static ArrayList<ImageItem> getImageItems(Context ctx) {
		ArrayList<ImageItem> images = new ArrayList<ImageItem>();
		String[] projection = {
				BaseColumns._ID,
				Video.Media.BUCKET_DISPLAY_NAME,
				Video.Media.BUCKET_ID,
				Video.Media.DATA,
				Video.Media.DISPLAY_NAME, Video.Media.DATE_MODIFIED,
				Video.Media.DURATION };
		// Only videos of at least 1000 bytes, newest first when read from the end
		Uri videos = Video.Media.EXTERNAL_CONTENT_URI;
		Cursor cur = ctx
				.getContentResolver()
				.query(videos, projection, Video.Media.SIZE + ">=?",
						new String[] { 1000 + "" }, Video.Media.DATE_MODIFIED);
		// moveToLast returns false on an empty result, which skips both the column lookups and the
		// loop.
		if (cur.moveToLast()) {
			// Column indices are resolved once, before the loop, because they are the same for
			// every row.
			int Id = cur.getColumnIndex(BaseColumns._ID);
			int dataColumn = cur.getColumnIndex(Video.Media.DATA);
			int imageName = cur.getColumnIndex(Video.Media.DISPLAY_NAME);
			int imageDate = cur.getColumnIndex(Video.Media.DATE_MODIFIED);
			int smallTitle = cur.getColumnIndex(Video.Media.DURATION);
			do {
				String path = cur.getString(dataColumn);
				File file = new File(path);
				// The store can keep rows for files that no longer exist, so each path is checked
				// on disk before it is used.
				if(file.exists()){
					ImageItem image = new ImageItem();
					image.setId(cur.getInt(Id));
					image.setTitle(cur.getString(imageName));
					// The subtitle holds DATE_MODIFIED as its raw string, which MediaStore stores
					// in seconds.
					image.setSubtitle(cur.getString(imageDate));
					image.setPath(path);
					image.setType(2);
					image.setDuration(cur.getLong(smallTitle));
					// Runs a separate thumbnail query for this video; the path is kept only if it
					// is non-empty and its file exists, otherwise mThumbPath stays unset.
					String thumbpath = getThumbPath(ctx, cur.getInt(Id));
					if (!TextUtils.isEmpty(thumbpath)
							&& new File(thumbpath).exists()) {
						image.setmThumbPath(thumbpath);
					}
					// Entries whose duration is zero or negative are skipped even though the file
					// exists.
					if(image.getDuration() > 0){
						images.add(image);
					}
				}
			} while (cur.moveToPrevious());
		}
		cur.close();
		return images;
	}

	/**
	 * Returns the DATA path of the first thumbnail row whose VIDEO_ID equals id, or "" when no row
	 * matches; callers test the result with TextUtils.isEmpty.
	 */
	public static String getThumbPath(Context ctx, int id) {
		String[] projection = { Video.Thumbnails.DATA };
		Uri images = Video.Thumbnails.EXTERNAL_CONTENT_URI;
		Cursor cur = ctx.getContentResolver().query(images, projection,
				Video.Thumbnails.VIDEO_ID + "=?", new String[] { id + "" },
				null);
		String thumbPath = "";
		if (cur.moveToFirst()) {
			int dataColumn = cur.getColumnIndex(Video.Thumbnails.DATA);
			thumbPath = cur.getString(dataColumn);
		}
		cur.close();
		return thumbPath;

	}
	
	/**
	 * 初始化DisplayOptions
	 */
	public static DisplayImageOptions displayOptions() {
		// No memory or disk caching, EXIF orientation applied, the view reset before each load,
		// and no_media shown while loading or for an empty URI; RGB_565 uses 2 bytes per pixel
		// instead of 4.
		DisplayImageOptions.Builder build = new DisplayImageOptions.Builder();
		build.cacheInMemory(false);
		build.cacheOnDisk(false);
		build.considerExifParams(true);
		build.resetViewBeforeLoading(true);
		build.showImageOnLoading(R.drawable.no_media);
		build.showImageForEmptyUri(R.drawable.no_media);
		build.bitmapConfig(Bitmap.Config.RGB_565);
		build.webVideo(true);
		return build.build();
	}
	
	/**
	 * 初始化DisplayOptions
	 */
	public static DisplayImageOptions displayDefaultOptions() {
		// Same settings as displayOptions but with no placeholder drawables, so the reset view
		// stays empty while loading.
		DisplayImageOptions.Builder build = new DisplayImageOptions.Builder();
		build.cacheInMemory(false);
		build.cacheOnDisk(false);
		build.considerExifParams(true);
		build.resetViewBeforeLoading(true);
		build.bitmapConfig(Bitmap.Config.RGB_565);
		build.webVideo(true);
		return build.build();
	}
	
	/**
	 * Loads filePath at the requested size with displayOptions and sets the bitmap on imageView by
	 * hand in the listener, instead of binding the view to the loader. no_media is set when
	 * loading starts and again on failure, so an older image is replaced before the new one
	 * arrives.
	 */
	public static void displayThumb(final Context context,
			final String filePath, ImageSize mImageSize, final ImageView imageView) {
		// The loader expects a URI, so the raw path is prefixed with the file scheme.
		ImageLoader.getInstance().loadImage("file:///" + filePath,
				mImageSize, displayOptions(), new SimpleImageLoadingListener() {

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						imageView.setImageResource(R.drawable.no_media);
						super.onLoadingFailed(imageUri, view, failReason);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						imageView.setImageBitmap(loadedImage);
						super.onLoadingComplete(imageUri, view, loadedImage);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						imageView.setImageResource(R.drawable.no_media);
						super.onLoadingStarted(imageUri, view);
					}

				});
	}
	
	/**
	 * Asks the media scanner, by broadcast, to index filePath so it appears in later MediaStore
	 * queries; the method returns without waiting for the scan.
	 */
	public static void scanFileAsync(Context ctx, String filePath) {
		Log.i("peng", "scanFileAsync---> filePath = " + filePath);

		Intent scanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(Uri.fromFile(new File(filePath)));
		ctx.sendBroadcast(scanIntent);
	}
	
	/**
	 * Decodes one frame with MediaMetadataRetriever; getFrameAtTime with no argument lets the
	 * retriever choose the frame. Runtime failures are printed and null is returned, and the
	 * finally block releases the retriever on every path. Below SDK 10 it returns null.
	 */
	public static Bitmap getVideoThumbnail(String filePath) {
	    Bitmap bitmap = null;
	    if (Build.VERSION.SDK_INT >= 10) {  
	        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	        try {
	            retriever.setDataSource(filePath);
	            bitmap = retriever.getFrameAtTime();
	        } catch(IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (RuntimeException e) {
	            e.printStackTrace();
	        } finally {
	            try {
	                retriever.release();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return bitmap;
	}
	
	/**
	 * Builds a thumbnail with ThumbnailUtils for the given kind, then scales and crops it to
	 * exactly width by height; OPTIONS_RECYCLE_INPUT frees the intermediate bitmap. Returns null
	 * when no frame can be decoded.
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height,
	        int kind)
	{
	    Bitmap bitmap = null;
	    bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
	    if(null == bitmap){
	    	return null;
	    }
	    System.out.println("w" + bitmap.getWidth());
	    System.out.println("h" + bitmap.getHeight());
	    bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
	            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

	    return bitmap;
	}
	
	/**
	 * Returns files of videos modified after startTime, given in milliseconds, that exist on disk,
	 * have a positive duration and have DCIM in their path.
	 */
	public static ArrayList<File> getVideoFiles(Context context, long startTime) {
		ArrayList<File> images = new ArrayList<File>();
		String[] projection = {
				BaseColumns._ID,
				Video.Media.DATA,	
				Video.Media.DATE_MODIFIED,
				Video.Media.DURATION };
		// Only videos of at least 1000 bytes modified since startTime (seconds in the store)
		Uri videos = Video.Media.EXTERNAL_CONTENT_URI;
		// The store keeps DATE_MODIFIED in seconds, so startTime is divided by 1000 for the query,
		// while File.lastModified is compared in milliseconds afterwards. Example: startTime 5500
		// gives the argument "5"; a row stored at second 5 passes the query, but a file with
		// lastModified 5000 fails the strict check below.
		Cursor cur = context
				.getContentResolver()
				.query(videos, projection, Video.Media.SIZE +">=? and "+ Images.Media.DATE_MODIFIED+">=?",
						new String[] { 1000+"" ,startTime/1000+""}, Video.Media.DATE_MODIFIED+" desc");
		// Rows come sorted newest first, so walking back from the last row adds the oldest
		// matching file first.
		if (cur.moveToLast()) {
			int dataColumn = cur.getColumnIndex(Video.Media.DATA);
			int smallTitle = cur.getColumnIndex(Video.Media.DURATION);
			do {
				String path = cur.getString(dataColumn);
				long duration = cur.getLong(smallTitle);
				File file = new File(path);
				// toUpperCase makes the DCIM test case-insensitive, so a path under /sdcard/dcim/
				// matches too.
				if(file.exists() && duration > 0 && file.lastModified() > startTime&&path.toUpperCase().contains("DCIM")){
					images.add(file);
				}
			} while (cur.moveToPrevious());
		}
		cur.close();
		return images;
	}

}
