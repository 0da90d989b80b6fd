package net.cylalix.app.eyu.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriHelper {

	/**
	 * File system path of a file picked through a content or file Uri.
	 */
	public static String getPath(Context context, Uri uri) {
		// Document Uris carry a "type:id" style document id that is split on colons.
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String authority = uri.getAuthority();
			String docId = DocumentsContract.getDocumentId(uri);
			String[] split = docId.split(":");
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Only the primary volume maps to a path. Other volumes fall through to null.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// Numeric ids are looked up in the public downloads table. Otherwise only the text
				// between the first and second colon is returned, so a path containing colons is
				// cut short.
				try {
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return split.length > 1 ? split[1] : null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)
					&& split.length > 1) {
				// The type before the colon picks the MediaStore table, and the part after it is
				// matched against _id.
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					contentUri = MediaStore.Files.getContentUri("external");
				}
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			// A file Uri already holds the path.
			return uri.getPath();
		}
		// Unknown schemes and unmatched document authorities give null.
		return null;
	}

	/**
	 * Reads the _data column of the first row. An empty result, a missing column or any exception
	 * gives null, and the cursor is always closed.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		final String column = MediaStore.MediaColumns.DATA;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection,
					selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
