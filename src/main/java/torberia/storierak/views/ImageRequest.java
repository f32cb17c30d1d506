/*
 * Holds the cache key and target view for one image load, along with its loader.
 */
package torberia.storierak.views;

class ImageRequest {
		public String key;
		public BookImageView view;
		final ImageLoader owner;

		public ImageRequest(ImageLoader imageLoader,String key, BookImageView view) {
            this.key = key; this.view = view;
		    owner = imageLoader;
		}
	}
