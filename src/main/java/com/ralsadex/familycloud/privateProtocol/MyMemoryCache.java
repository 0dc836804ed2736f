package com.ralsadex.familycloud.privateProtocol;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps already decoded by MyImageLoader, by URL. The least recently used ones are dropped once
 * the total size passes a quarter of the memory the VM allows.
 */
public class MyMemoryCache {
	private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
	private long size = 0;
	private final long limit = Runtime.getRuntime().maxMemory() / 4;

	/**
	 * null on a miss.
	 */
	public synchronized Bitmap get(String id) {
		if (id == null)
			return null;
		return cache.get(id);
	}

	/**
	 * A null bitmap (failed load) is not kept, so the next request tries again.
	 */
	public synchronized void put(String id, Bitmap bitmap) {
		if (id == null || bitmap == null)
			return;
		Bitmap old = cache.put(id, bitmap);
		if (old != null)
			size -= sizeOf(old);
		size += sizeOf(bitmap);
		Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
		while (size > limit && it.hasNext()) {
			Map.Entry<String, Bitmap> entry = it.next();
			if (entry.getValue() == bitmap)
				continue;
			size -= sizeOf(entry.getValue());
			it.remove();
		}
	}

	public synchronized void clear() {
		cache.clear();
		size = 0;
	}

	private long sizeOf(Bitmap bitmap) {
		return (long) bitmap.getRowBytes() * bitmap.getHeight();
	}
}
