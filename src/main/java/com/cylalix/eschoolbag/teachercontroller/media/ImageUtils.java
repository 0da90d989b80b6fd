/*
 * Reads the MediaStore external images table and groups its rows into albums by bucket id. It also
 * finds a thumbnail path for an image id. getAlbums makes an ImageItem for each row whose file
 * still exists on disk. It adds that item to the Album with the same bucket id in the returned
 * list, creating the album the first time its bucket appears. getThumbPath queries the thumbnails
 * table by image id and returns the first path found, or "" if there is none.
 */
package com.cylalix.eschoolbag.teachercontroller.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageUtils {
    public static List<ImageItem> sImageItems = new ArrayList<ImageItem>();
    /**
     * get images albums info
     * @param ctx
     * @return images albums info
     */
    public static ArrayList<Album> getAlbums(Context ctx) {

        ArrayList<Album> list = new ArrayList<Album>();
        try {
        	Log.d("ImageUtils", "getAlbums1");
            String[] projection = 
            		{MediaStore.Images.Media._ID,
            		MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            		MediaStore.Images.Media.BUCKET_ID,
            		MediaStore.Images.Media.DATA,
            		MediaStore.Images.Media.DISPLAY_NAME,
            		MediaStore.Images.Media.DATE_MODIFIED
            		};

            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // AND binds tighter than OR, so this matches JPEGs of at least 9500 bytes, or PNGs of
            // any size. For example, a 2,000-byte PNG is returned but a 2,000-byte JPEG is not.
            // Rows come in ascending modified date, so albums are created, and images added,
            // oldest first.
            Cursor cur = ctx.getContentResolver().query(images, projection, 
            		MediaStore.Images.Media.SIZE+">=? and "
            		+MediaStore.Images.Media.MIME_TYPE+"=? or "
            		+MediaStore.Images.Media.MIME_TYPE+"=?", 
            		new String[] {"9500","image/jpeg","image/png"}, 
            		MediaStore.Images.Media.DATE_MODIFIED);
            Log.d("ImageUtils", "getAlbums2");
            if (cur != null) {
                if (cur.moveToFirst()) {
                    int _id;
                    int bucketDisplayNamelist;
                    int bucketId;
                    int data;
                    int imagName;
                    int d;
                    // Column indices are looked up once before the loop because they are the same
                    // for every row.
                    _id = cur.getColumnIndex(MediaStore.Images.Media._ID);
                    bucketDisplayNamelist = cur
                            .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    bucketId = cur
                            .getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    data = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                    imagName = cur
                            .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    d = cur
                    		.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                    

                    do {
                    	// Each row has its own try, so one bad row is printed and skipped while
                    	// the rest are still read. For example, a null path makes new File throw.
                    	try {
                    		Log.d("ImageUtils", "getAlbums3");
                        	String path = cur.getString(data);
                			File file = new File(path);
                			// Rows whose file is no longer on disk are skipped, so albums list
                			// only files that exist now.
                			if (file.exists()) {
                    		
	                        String name_ = cur.getString(bucketDisplayNamelist);
	                        String bucketId_ = cur.getString(bucketId);
	                        String data_ = cur.getString(data);
	                        String imageName_ = cur.getString(imagName);
	                        String date_ = cur.getString(d);
	                        if (cur!=null) {
	                        	Log.i("ImageUtils", "getAlbums3 imageName="+imagName);
							}	               
	                        	
	                        ImageItem _image = new ImageItem();
	                        _image.setId(cur.getInt(_id));
	                        _image.setTitle(imageName_);
	                        // The subtitle holds the raw DATE_MODIFIED value as text, not a
	                        // formatted date.
	                        _image.setSubtitle(date_);
	                        _image.setPath(data_);
	                        boolean hasAlbum = false;
	                        // Linear scan: each image is checked against the albums built so far
	                        // and joins the first one with the same bucket id.
	                        for (int i = 0; i < list.size(); i++) {
	                            Album _album = list.get(i);
	                            if (_album.getId().equals(bucketId_)) {
	                                _album.addImage(_image);
	                                hasAlbum = true;
	                                break;
	                            }
	                        }
	                        if (!hasAlbum) {
	                            Album _album = new Album();
	                            _album.setId(bucketId_);
	                            // An album takes its name from the first image seen in that
	                            // bucket.
	                            _album.setName(name_);
	
	                            _album.addImage(_image);
	                            list.add(_album);
	                        }
						}
                    	} catch (Exception e) {
                    		e.printStackTrace();
						}
                    } while (cur.moveToNext());
                }
            }
            Log.d("ImageUtils", "getAlbums4");
            // If the query returned null, this call throws and the empty catch below returns the
            // still-empty list. Any other failure outside a row also returns the albums gathered
            // so far.
            cur.close();
        }catch (Exception e){}
        return list;
    }

    public static String getThumbPath(Context ctx, int origin_image_id) {
        String[] projection = { MediaStore.Images.Thumbnails.DATA };

        Uri images = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
        Cursor cursor;
        cursor = ctx.getContentResolver().query(images, projection,
                MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
                new String[] { origin_image_id + "" }, null);

        String path = "";
        // Only the first matching thumbnail row is used; with no match the path stays "".
        if (cursor.moveToFirst()) {
            int data;
            data = cursor
                    .getColumnIndex(MediaStore.Images.Thumbnails.DATA);

            path = cursor.getString(data);
        }
        cursor.close();

        return path;
    }


}
