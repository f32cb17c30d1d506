/*
 * Declares two callbacks: one taking a draw count and slide direction, and one taking no
 * arguments.
 */
package torberia.storierak.views;

import torberia.storierak.settings.SlideDirection;

public interface ImageLoadListener {
	public void onImageLoaded(int drawCount, SlideDirection slideDirection);
	
	public void onLoadFinished();
}
