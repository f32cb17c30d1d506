/*
 * Background job that loads a request's bitmap through the loader, caches it under the view's name
 * and records its size on the view's book. It then posts a BitmapDisplayTask to the handler,
 * returning early whenever the request is stale. Any failure, including a null bitmap, is only
 * printed.
 */
package torberia.storierak.views;

import android.graphics.Bitmap;

class BitmapLoadTask implements Runnable {

	final ImageLoader owner;
	ImageRequest request;
	
	BitmapLoadTask(ImageLoader owner, ImageRequest request) {
		this.owner = owner; this.request = request;
	}
	public void run() {
		try {
			if (owner.isStale(request))
				return;
			Bitmap bmp = owner.getBitmap(request.view, request.key);
			owner.memoryCache.put(request.view.name, bmp);
			// currentPage and lastPage carry the cover's width and height to BookPreviewFragment.
			request.view.book.currentPage = bmp.getWidth();
			request.view.book.lastPage = bmp.getHeight();
			if (owner.isStale(request))
				return;
			BitmapDisplayTask runnable = new BitmapDisplayTask(owner, bmp, request);
			owner.handler.post(runnable);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
