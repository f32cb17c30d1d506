/*
 * Render loop for the puzzle view: each pass locks the view's canvas, lets the view draw the
 * puzzle, posts the canvas and then sleeps 16 ms. running and paused are volatile because the UI
 * thread changes them while run reads them. pause only holds drawing; run clears it again by
 * itself once the view's window has focus.
 */
package torberia.storierak.games;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;

/**
 * Render thread of a PuzzleCompactTextureView. While running it draws the puzzle onto the view's
 * canvas; the pieces themselves move on the UI thread. It ends soon after setRunning(false), so a
 * join on the UI thread returns.
 */
public class GameThread extends Thread {

	private final PuzzleCompactTextureView view;
	private volatile boolean running = false;
	private volatile boolean paused = false;
	/**
	 * Written by setSurfaceSize and read by saveState, both synchronized on this thread object;
	 * run does not read them.
	 */
	private int canvasWidth, canvasHeight;

	public GameThread(Context context, PuzzleCompactTextureView view) {
		this.view = view;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/** Stores the size of the surface, as reported by the view. */
	public synchronized void setSurfaceSize(int width, int height) {
		canvasWidth = width;
		canvasHeight = height;
	}

	/** Stops drawing while the window is without focus, without ending the thread. */
	public void pause() {
		paused = true;
	}

	public synchronized Bundle saveState(Bundle map) {
		if (map != null) {
			map.putInt("canvasWidth", canvasWidth);
			map.putInt("canvasHeight", canvasHeight);
			map.putBoolean("paused", paused);
		}
		return map;
	}

	@Override
	public void run() {
		while (running) {
			// Regaining focus clears paused here, on the render thread; while the window has no
			// focus the loop keeps sleeping without locking the canvas.
			if (paused && view.hasWindowFocus()) paused = false;
			Canvas c = paused ? null : view.lockCanvas();
			// lockCanvas gives null while the surface is not there.
			if (c != null) {
				try {
					view.drawPuzzle(c);
				} finally {
					// In finally, so the locked canvas is posted and released even when drawPuzzle
					// throws.
					view.unlockCanvasAndPost(c);
				}
			}
			try {
				sleep(16);
			} catch (InterruptedException e) {
				// An interrupt ends the thread at once, whatever running says.
				return;
			}
		}
	}
}
