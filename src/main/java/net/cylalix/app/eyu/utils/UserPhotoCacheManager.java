/*
 * Loads user photos from local files into ImageViews and keeps the decoded bitmaps in three
 * weak-keyed maps. Message photos and head photos get rounded corners, while the third map holds
 * sampled photos as returned. Head photos are keyed by username and read from the user-photo
 * directory plus the username and ".jpg". Each head entry records whether it holds the default
 * placeholder, so a later call can swap in the real file once it appears. clearPhotoCache recycles
 * every cached bitmap and empties all maps, and a recycled bitmap can no longer be drawn, so views
 * still showing one need a new image.
 */
package net.cylalix.app.eyu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;

import net.cylalix.app.eyu.R;

public class UserPhotoCacheManager {
	private Context context;
	
	/**
	 * Keyed by username; the PhotoCache flag tells whether the stored bitmap is the placeholder or
	 * a decoded file.
	 */
	private Map<String, PhotoCache> headPhotoMap;
	
	/**
	 * Keyed by file path; values are the rounded copies.
	 */
	private Map<String,Bitmap> msgPhotoMap;

	/**
	 * Keyed by file path; values are stored without rounding.
	 */
	private Map<String,Bitmap> weiboPhotoMap;
	
	public UserPhotoCacheManager(Context context) {
		this.context = context;
		
		// A WeakHashMap can drop an entry once its key string is no longer strongly referenced
		// elsewhere, so every lookup here may miss and fall back to decoding again.
		headPhotoMap = new WeakHashMap<String, PhotoCache>();
		msgPhotoMap = new WeakHashMap<String, Bitmap>();
		weiboPhotoMap = new WeakHashMap<String,Bitmap>();
	}
	
	public void setUserMsgPhoto(ImageView img, String path) {
		// Null, empty and the literal text "null" all count as no photo; the default image is
		// shown and nothing is cached.
		if(path != null && !path.equals("") && !path.equals("null")) {
			Bitmap photo = msgPhotoMap.get(path);
			if(photo != null) {
				img.setImageBitmap(photo);
			} else {
				// A file that fails to decode shows the default image and is not cached.
				Bitmap decoded = BitmapFactory.decodeFile(path);
				if(decoded == null) {
					img.setImageResource(R.drawable.login_user_default);
					return;
				}
				// Only the rounded copy is displayed and cached; the decoded original is not kept.
				Bitmap rphoto = roundCorners(decoded);
				img.setImageBitmap(rphoto);
				msgPhotoMap.put(path, rphoto);
			}
		} else {
			img.setImageResource(R.drawable.login_user_default);
		}
	}

	public void setWeiboPhoto(ImageView img, String path) {
		if (path != null && !path.equals("") && !path.equals("null")) {
			Bitmap photo = weiboPhotoMap.get(path);
			if (photo != null) {
				img.setImageBitmap(photo);
			} else {
				// Unlike message photos, these are not rounded; whatever the sample call returns
				// is both displayed and cached.
				ImageFile imgFile = new ImageFile(path);// 构造一个图像对象
				photo = imgFile.getBitmapSample(-1, 240 * 240);
				img.setImageBitmap(photo);
				weiboPhotoMap.put(path, photo);
			}
		} else {
			img.setImageResource(R.drawable.login_user_default);
		}
	}

	
	/**
	 * 加载本地头像
	 */
	public void setPersonHeadPhoto(ImageView img, String username) {
		// The username and ".jpg" are appended directly to the directory string, with no separator
		// inserted.
		String path = LocalFileControl.getInstance(context).getUserPhotoPath()+username+".jpg";
		File personHeadFile = new File(path);

		PhotoCache photoCache = headPhotoMap.get(username);

		if (photoCache != null) {
			// A cached placeholder is reused only while the file is still missing; once the file
			// exists it is decoded, rounded and replaces the placeholder entry.
			if (photoCache.isDefault()) {
				if (!personHeadFile.exists()) {
					img.setImageBitmap(photoCache.getBmp());
					return;
				}
				
				Bitmap photo = BitmapFactory.decodeFile(path);
				Bitmap rphoto = roundCorners(photo);
				headPhotoMap.put(username, new PhotoCache(rphoto, false));
				img.setImageBitmap(rphoto);
			} else {
				// A cached real photo is shown without checking the file, so a changed file needs
				// reloadUserHeadPhoto before it is seen here.
				img.setImageBitmap(photoCache.getBmp());
			}
		} else {
			if (!personHeadFile.exists()) {
				// The placeholder is cached unrounded with isDefault true, so the next call checks
				// the file again.
				Bitmap photo = getDefaultFriendHeadPhoto();
				headPhotoMap.put(username, new PhotoCache(photo, true));
				img.setImageBitmap(photo);
			} else {
				Bitmap rphoto = roundCorners(BitmapFactory.decodeFile(path));
				headPhotoMap.put(username, new PhotoCache(rphoto, false));
				img.setImageBitmap(rphoto);
			}
		}
	}
	
	/**
	 * 加载本地头像
	 */
	public void setUserHeadPhoto(ImageView img, String username) {
		
		PhotoCache photoCache = headPhotoMap.get(username);
		
		// Only a real photo short-circuits; a cached placeholder always triggers a fresh file
		// check, and if the file is still missing a new placeholder is built and stored.
		if(photoCache != null && !photoCache.isDefault()) {
			img.setImageBitmap(photoCache.getBmp());
		} else {
			String path = LocalFileControl.getInstance(context).getUserPhotoPath()+username+".jpg";
			File personHeadFile = new File(path);

			if(personHeadFile.exists()){
				Bitmap photo = BitmapFactory.decodeFile(path);
				Bitmap rphoto = roundCorners(photo);
				img.setImageBitmap(rphoto);
				headPhotoMap.put(username, new PhotoCache(rphoto,false));
			} else {
				Bitmap photo = getDefaultFriendHeadPhoto();
				img.setImageBitmap(photo);
				headPhotoMap.put(username, new PhotoCache(photo, true));
			}
		}
	}
	
	/**
	 * 重新加载头像
	 */
	public void reloadUserCachePhoto(String key) {
		reloadUserHeadPhoto(key);
	}
	
	/**
	 * 重新加载头像
	 */
	public void reloadUserHeadPhoto(String username){
		// Rebuilds the entry from the current file state without touching any view, so a set
		// method must run afterwards to display it; here the placeholder also goes through
		// roundCorners.
		String path = LocalFileControl.getInstance(context).getUserPhotoPath()+username+".jpg";
		File personHeadFile = new File(path);
		
		PhotoCache pcc;
		
		PhotoCache cache = headPhotoMap.get(username);

		if(personHeadFile.exists()){
			Bitmap photo = BitmapFactory.decodeFile(path);
			Bitmap rphoto = roundCorners(photo);
			pcc = new PhotoCache(rphoto,false);
		} else {
			Bitmap photo = getDefaultFriendHeadPhoto();
			Bitmap rphoto = roundCorners(photo);
			pcc = new PhotoCache(rphoto,true);
		}
		
		headPhotoMap.put(username,pcc);
	}
	
	/**
	 * 获取默认好友头像图片
	 */
	private Bitmap getDefaultFriendHeadPhoto() {
		// Called each time a placeholder is needed; the result is not kept here apart from the
		// cache entry it goes into.
		return ImageUtil.drawableToBitmap(context.getResources().getDrawable(R.drawable.ico_user_default));
	}
	
	/**
	 * 清空头像缓存
	 */
	public void clearPhotoCache() {
		// Head bitmaps are recycled through PhotoCache.clearPhotoCache before the map is emptied,
		// so no entry still holds a live bitmap reference.
		Set<Entry<String,PhotoCache>> headSet = headPhotoMap.entrySet();
		
		Entry<String,PhotoCache> entry;
		PhotoCache photoCache;
		
		Iterator<Entry<String, PhotoCache>> headIter = headSet.iterator();
		while(headIter.hasNext()) {
			entry = headIter.next();
			photoCache = entry.getValue();
			if(photoCache != null) 
				photoCache.clearPhotoCache();
		}
		headPhotoMap.clear();
		
		Set<Entry<String,Bitmap>> photoSet = msgPhotoMap.entrySet();
		Entry<String,Bitmap> photoEntry;
		
		Iterator<Entry<String,Bitmap>> photoIter = photoSet.iterator();
		Bitmap bmp;
		while(photoIter.hasNext()) {
			photoEntry = photoIter.next();
			bmp = photoEntry.getValue();
			// Skips null values and bitmaps already recycled by another holder.
			if(bmp != null && !bmp.isRecycled())
				bmp.recycle();
		}
		msgPhotoMap.clear();

		// 清除微博图片
		Set<Entry<String, Bitmap>> weiboPhotoSet = weiboPhotoMap.entrySet();
		Iterator<Entry<String, Bitmap>> weiboPhotoIter = weiboPhotoSet.iterator();
		while (weiboPhotoIter.hasNext()) {
			photoEntry = weiboPhotoIter.next();
			bmp = photoEntry.getValue();
			if (bmp != null && !bmp.isRecycled())
				bmp.recycle();
		}
		weiboPhotoMap.clear();
	}
	

	/**
	 * 图象圆角处理
	 * @param bitmap
	 * @return
	 */
	public static Bitmap roundCorners(Bitmap bitmap) {
		// Precondition: bitmap is non-null. Draws into a new ARGB_8888 bitmap of the same size so
		// the corners can be transparent; the input is neither modified nor recycled.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
				.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		// The radius is in pixels and not scaled, so a 60x60 photo loses a far larger share of its
		// corners than a 600x600 one.
		final float roundPx = 20;
		
		paint.setAntiAlias(true);
		// Starts fully transparent, so pixels outside the rounded rectangle stay empty in the
		// output.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		
		// SRC_IN keeps the photo's pixels only where the opaque rounded rectangle was drawn; the
		// gray color matters only through its full alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		
		return output;
	}
	
	/**
	 * Pairs a head bitmap with whether it is the placeholder rather than a decoded file.
	 */
	private class PhotoCache {
		private Bitmap bmp;
		private boolean isDefault;
		
		public PhotoCache() {}
		
		public PhotoCache(Bitmap bmp, boolean isDefault) {
			this.bmp = bmp;
			this.isDefault = isDefault;
		}

		public Bitmap getBmp() {
			return bmp;
		}

		public void setBmp(Bitmap bmp) {
			this.bmp = bmp;
		}

		public boolean isDefault() {
			return isDefault;
		}

		public void setDefault(boolean isDefault) {
			this.isDefault = isDefault;
		}
		
		/**
		 * Recycles once and drops the reference; the isDefault flag is left unchanged.
		 */
		public void clearPhotoCache() {
			if(bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
			}
		}
	}
	
}
