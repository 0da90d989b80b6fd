/*
 * Keeps one shared registry that maps a cache name to a UserPhotoCacheManager, built lazily
 * through getInst. createCache is the only method that adds entries, and getCache looks one up.
 * The reload and remove methods all pass through doHashMapManager, which either asks the matching
 * entries to reload a sub-item or clears them and drops them. A null key there means every entry.
 */
package net.cylalix.app.eyu.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * PhotoCacheManager
 * <p/>
 * 仅仅维护用户照片缓存列表，这样，当移除或加载新的缓存时，程序将自动管理用户缓存，
 * 而不需要手动改变HashMap变量，如：cacheMap.remove(key);cacheMap.put(key,value);
 */
public class PhotoCacheManager {
	private HashMap<String, UserPhotoCacheManager> cacheMap = new HashMap<String, UserPhotoCacheManager>();

	private static PhotoCacheManager inst = null;

	/**
	 * The first call creates the instance, and every later call returns that same object.
	 */
	public static PhotoCacheManager getInst() {
		if (inst == null) {
			inst = new PhotoCacheManager();
		}

		return inst;
	}

	/**
	 * @Description: 只创建缓存时调用，只用于初始化缓存时调用
	 * @param context
	 * @param key
	 *            缓存名称
	 * @return: UserPhotoCacheManager
	 */
	public UserPhotoCacheManager createCache(Context context, String key) {
		UserPhotoCacheManager cache;
		// An existing name returns the stored cache and ignores the new context, so calling
		// createCache twice with "a" yields the same object.
		if (cacheMap.containsKey(key)) {
			cache = cacheMap.get(key);
		} else {
			cache = new UserPhotoCacheManager(context);
			cacheMap.put(key, cache);
		}

		return cache;
	}

	/**
	 * @Description: 获取缓存实体
	 * @param key
	 *            缓存名称
	 * @return: UserPhotoCacheManager
	 */
	public UserPhotoCacheManager getCache(String key) {
		// An unknown name yields null, so callers must check the result before using it.
		return cacheMap.containsKey(key) ? cacheMap.get(key) : null;
	}

	/**
	 * @Description: 移除指定子项，并重新加载缓存数据
	 * @param key
	 *            缓存名称
	 * @param subKey
	 *            子项
	 * @return: void
	 */
	public void reloadCache(String key, String subKey) {
		doHashMapManager(true, key, subKey);
	}

	/**
	 * @Description: 移除所有子项，并重新加载缓存数据
	 * @param subKey
	 *            子项
	 * @return: void
	 */
	public void reloadAllCache(String subKey) {
		doHashMapManager(true, null, subKey);
	}

	/**
	 * @Description: 清除指定缓存
	 * @param key
	 *            缓存名称
	 * @return: void
	 */
	public void removeCache(String key) {
		doHashMapManager(false, key, null);
	}

	/**
	 * @Description: 清除所有缓存
	 * @return: void
	 */
	public void removeAllCache() {
		doHashMapManager(false, null, null);
	}

	/**
	 * isput true reloads the given subkey, and false clears the cache and removes the entry; a
	 * null key applies to every entry, otherwise only the entry whose key equals it, which is at
	 * most one because HashMap keys are unique.
	 */
	private synchronized void doHashMapManager(boolean isput, Object key, Object subkey) {
		Iterator<Map.Entry<String, UserPhotoCacheManager>> photoIter = cacheMap.entrySet().iterator();

		if (isput) {
			if (key == null) {
				while (photoIter.hasNext()) {
					Map.Entry<String, UserPhotoCacheManager> entry = photoIter.next();
					// subkey is cast to String, so callers must pass a String or null.
					entry.getValue().reloadUserCachePhoto((String) subkey);
				}
			} else {
				while (photoIter.hasNext()) {
					Map.Entry<String, UserPhotoCacheManager> entry = photoIter.next();
					if (entry.getKey().equals(key)) {
						entry.getValue().reloadUserCachePhoto((String) subkey);
					}
				}
			}
		} else {
			if (key == null) {
				while (photoIter.hasNext()) {
					Map.Entry<String, UserPhotoCacheManager> entry = photoIter.next();
					entry.getValue().clearPhotoCache();
					// Removing through the iterator lets the map shrink mid-traversal without a
					// ConcurrentModificationException.
					photoIter.remove();
				}
			} else {
				while (photoIter.hasNext()) {
					Map.Entry<String, UserPhotoCacheManager> entry = photoIter.next();
					if (entry.getKey().equals(key)) {
						entry.getValue().clearPhotoCache();
						photoIter.remove();
					}
				}
			}
		}
	}

}
