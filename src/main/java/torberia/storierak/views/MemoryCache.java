/*
 * Keeps bitmaps in an access-ordered synchronized map and tracks their total byte size. Each put
 * evicts least recently used entries until the total is within the limit, which the constructor
 * sets to a quarter of the maximum heap. A successful get also counts as an access, moving that
 * entry to the back of the eviction order.
 */
package torberia.storierak.views;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
	private static final String TAG = "MemoryCache";
	private Map<String, Bitmap> cache = Collections.synchronizedMap(
			new LinkedHashMap<String, Bitmap>(10, 1.5f, true));//Last argument true for LRU ordering
	private long size = 0;//current allocated size
	private long limit = 1000000;//max memory in bytes

	public MemoryCache() {
		setLimit(Runtime.getRuntime().maxMemory() / 4);
	}

	private void trimToLimit() {
		if (size <= limit) {
			return;
		}
		Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();//least recently accessed item will be the first one iterated
		while (iter.hasNext()) {
			Map.Entry<String, Bitmap> entry = iter.next();
			size -= sizeOf(entry.getValue());
			iter.remove();
			if (size <= limit) {
			 	break;
			}
		}
	}

	long sizeOf(Bitmap bitmap) {
		if (bitmap == null) {
            return 0;
        }
		// Example: an ARGB_8888 bitmap 200 pixels wide has 800 row bytes, so at 100 pixels tall it
		// counts as 80,000 bytes.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	public Bitmap get(String id) {
        Bitmap result = null;
		try {
		 	result = (cache.containsKey(id)) ? cache.get(id) : null;
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public void clear() {
		try {
			cache.clear();
			size = 0;
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}

	public void setLimit(long newLimit) {
		limit = newLimit;
	}

	public void put(String id, Bitmap bitmap) {
		try {
			// When an id is replaced, the old bitmap's size is subtracted first so the running
			// total does not count both bitmaps.
			if (cache.containsKey(id))
				size -= sizeOf(cache.get(id));
			cache.put(id, bitmap);
			size += sizeOf(bitmap);
			trimToLimit();
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}
}
