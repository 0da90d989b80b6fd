/*
 * Two-level bitmap cache keyed by url. The first level is an LruCache holding strong references,
 * capped by total bitmap bytes. The second is a small access-ordered map of soft references that
 * catches bitmaps leaving the first level. Both caches are static, so every instance shares them
 * and each constructor call replaces them. getBitmap looks in the LRU first and otherwise moves a
 * still-live soft entry back into it; putBitmap writes only to the LRU.
 */
package com.cylalix.eschoolbag.teachercontroller.imgutils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {

	/**
	 * The cast binds to maxMemory() before the division, giving one eighth of the maximum heap in
	 * bytes; a 64 MiB heap gives 8,388,608.
	 */
	private static final int MAX_LRUCACHE_SIZE = (int) Runtime.getRuntime()
			.maxMemory() / 8;

	private static LruCache<String, Bitmap> mLruCache;

	private static LinkedHashMap<String, SoftReference<Bitmap>> mSoftCache;

	private final static int SOFT_CACHE_SIZE = 15;

	public MemoryCache() {

		mLruCache = new LruCache<String, Bitmap>(MAX_LRUCACHE_SIZE) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measures in bytes to match the budget. For example, a 100x100 ARGB_8888 bitmap
				// has 400 row bytes times 100 rows, which is 40,000.
				return value == null ? 0 : value.getRowBytes()
						* value.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {

				super.entryRemoved(evicted, key, oldValue, newValue);

				// Runs on eviction, on explicit remove and on replacement, so any displaced bitmap
				// gets a soft copy. This takes the soft lock while the LRU lock is already held,
				// the same order getBitmap uses.
				if (oldValue != null) {
					synchronized (mSoftCache) {
						mSoftCache.put(key, new SoftReference<Bitmap>(oldValue));
					}
				}
			}
		};

		// The true flag means iteration follows access order, so removeEldestEntry drops the least
		// recently read entry once more than 15 are held.
		mSoftCache = new LinkedHashMap<String, SoftReference<Bitmap>>(
				SOFT_CACHE_SIZE, 0.75f, true) {
			private static final long serialVersionUID = 6918023506928428613L;

			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, SoftReference<Bitmap>> eldest) {
				return size() > SOFT_CACHE_SIZE;
			}
		};
	}

	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;

		synchronized (mLruCache) {
			bitmap = mLruCache.get(url);
			if (bitmap != null) {
				// The remove goes through entryRemoved, which also stores a soft copy of this
				// bitmap.
				mLruCache.remove(url);
				mLruCache.put(url, bitmap);
				return bitmap;
			}
		}

		synchronized (mLruCache) {
		synchronized (mSoftCache) {
			SoftReference<Bitmap> sf = mSoftCache.get(url);
			if (sf != null) {
				bitmap = sf.get();
				// A null here means the garbage collector has already cleared the soft reference.
				if (bitmap != null) {
					// Put it in lrucache again
					mLruCache.put(url, bitmap);
					// and remove it in softcache
					mSoftCache.remove(url);
					return bitmap;
				} else {
					// The bitmap has been reclaimed here
					mSoftCache.remove(url);
				}
			}
		}
		}

		// Neither cache holds this bitmap
		return null;
	}

	public static void putBitmap(String url, Bitmap bitmap) {
		if (mLruCache == null) {
			mLruCache = new LruCache<String, Bitmap>(MAX_LRUCACHE_SIZE);
		}

		if (bitmap != null) {
			synchronized (mLruCache) {
				mLruCache.put(url, bitmap);
			}
		}
	}

	/**
	 * Only the soft map is emptied; bitmaps in the LRU stay cached.
	 */
	public void clear() {
		mSoftCache.clear();
	}
}
