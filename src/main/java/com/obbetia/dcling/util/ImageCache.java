/*
 * Keeps recently used bitmaps in memory, evicting the least recently used once their total byte
 * count passes the configured size.
 */
package com.obbetia.dcling.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A memory cache of bitmaps, bounded by ImageCacheParams.memCacheSize bytes.
 */
public class ImageCache {

	private LruCache<String, Bitmap> memoryCache;

	public ImageCache(Context context, ImageCacheParams cacheParams) {
		memoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizing in bytes makes the bound a byte count: the default 5 * 1024 * 1024 holds
				// 5,242,880 bytes of pixels.
				return bitmap.getByteCount();
			}
		};
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		// A key that is already cached is left in place; the null checks matter because LruCache
		// rejects null keys and values.
		if (key != null && bitmap != null && memoryCache.get(key) == null) {
			memoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : memoryCache.get(key);
	}

	public static class ImageCacheParams {
		public String uniqueName;
		/**
		 * Memory cache size in bytes.
		 */
		public int memCacheSize = 1024 * 1024 * 5;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}
}
