package torberia.storierak.views;

/**
 * Pairs the key to load with its target view and the owning loader.
 */
class ImageRequest {
		public String key;
		public BookImageView view;
		final ImageLoader owner;

		public ImageRequest(ImageLoader imageLoader,String r, BookImageView i) {
            key = r; view = i;
		    owner = imageLoader;
		}
	}
