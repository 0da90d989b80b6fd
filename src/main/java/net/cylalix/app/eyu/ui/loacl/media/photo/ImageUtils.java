package net.cylalix.app.eyu.ui.loacl.media.photo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import net.cylalix.app.eyu.R;

public class ImageUtils {
	/**
	 * The pictures picked in the gallery, shared by the gallery and its preview screen.
	 */
	public static List<ImageItem> sImageItems = new ArrayList<ImageItem>();

	/**
	 * Picture folders of the media store with their pictures (JPEG of at least 9500 bytes, or
	 * PNG), oldest first; files no longer on disk are left out.
	 */
	public static ArrayList<Album> getAlbums(Context ctx) {
		ArrayList<Album> list = new ArrayList<Album>();
		String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATE_MODIFIED };
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Cursor cur = null;
		try {
			// AND binds tighter than OR, so this reads (size >= 9500 and JPEG) or PNG, and a PNG
			// of any size passes. Conditions added later need parentheses. The ascending sort
			// makes albums appear in the order of their oldest picture.
			cur = ctx.getContentResolver().query(images, projection,
					MediaStore.Images.Media.SIZE + ">=? and " + MediaStore.Images.Media.MIME_TYPE
							+ "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
					new String[] { "9500", "image/jpeg", "image/png" },
					MediaStore.Images.Media.DATE_MODIFIED);
			if (cur != null && cur.moveToFirst()) {
				int idColumn = cur.getColumnIndex(MediaStore.Images.Media._ID);
				int bucketNameColumn = cur
						.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int bucketIdColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
				int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
				int nameColumn = cur.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
				int dateColumn = cur.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
				do {
					String path = cur.getString(dataColumn);
					// The media store can still list deleted files; rows without a file on disk
					// are skipped.
					if (path == null || !new File(path).exists()) {
						continue;
					}
					String bucketId = cur.getString(bucketIdColumn);
					ImageItem image = new ImageItem();
					image.setId(cur.getInt(idColumn));
					image.setTitle(cur.getString(nameColumn));
					// DATE_MODIFIED is in seconds, stored here as text.
					image.setSubtitle(cur.getString(dateColumn));
					image.setPath(path);
					Album album = null;
					// A linear search per row, so the cost grows with rows times albums.
					for (Album a : list) {
						// A null bucket id never matches, so each such picture gets an album of
						// its own.
						if (a.getId() != null && a.getId().equals(bucketId)) {
							album = a;
							break;
						}
					}
					if (album == null) {
						album = new Album();
						album.setId(bucketId);
						album.setName(cur.getString(bucketNameColumn));
						list.add(album);
					}
					album.addImage(image);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return list;
	}

	/**
	 * Picture files under a DCIM path changed after startTime (milliseconds), oldest first.
	 */
	public static ArrayList<File> getImageFiles(Context context, long startTime) {
		ArrayList<File> files = new ArrayList<File>();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_MODIFIED };
		// DATE_MODIFIED is in seconds, so the milliseconds are divided: a startTime of 5500
		// becomes "5". Rows come newest first and are walked from the last, which gives oldest
		// first.
		Cursor cur = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Images.Media.SIZE + ">=? and " + MediaStore.Images.Media.DATE_MODIFIED
						+ ">=?", new String[] { "1000", startTime / 1000 + "" },
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cur == null) {
			return files;
		}
		try {
			if (cur.moveToLast()) {
				int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
				do {
					String path = cur.getString(dataColumn);
					if (path == null) {
						continue;
					}
					File file = new File(path);
					// The second check, in milliseconds, drops files from earlier in the same
					// second that the query's ">=" on seconds lets through. "DCIM" may appear
					// anywhere in the path, in any case.
					if (file.exists() && file.lastModified() > startTime
							&& path.toUpperCase().contains("DCIM")) {
						files.add(file);
					}
				} while (cur.moveToPrevious());
			}
		} finally {
			cur.close();
		}
		return files;
	}

	public static DisplayImageOptions displayOptions() {
		return displayOptions(false);
	}

	/**
	 * Options for showing pictures: cached in memory and on disk when cache is set (pictures
	 * from the network), with the no_media picture while loading.
	 */
	public static DisplayImageOptions displayOptions(boolean cache) {
		DisplayImageOptions.Builder build = new DisplayImageOptions.Builder();
		// The no-argument form passes false, for local files that need no cache.
		build.cacheInMemory(cache);
		build.cacheOnDisk(cache);
		build.considerExifParams(true);
		// Clears recycled views so they do not show the previous picture while loading.
		build.resetViewBeforeLoading(true);
		build.showImageOnLoading(R.drawable.no_media);
		build.showImageForEmptyUri(R.drawable.no_media);
		build.showImageOnFail(R.drawable.no_media);
		// Two bytes a pixel instead of four and no alpha, which halves bitmap memory.
		build.bitmapConfig(Bitmap.Config.RGB_565);
		return build.build();
	}
}
