/*
 * Joins the two halves of a card flip: when the outward animation ends, it puts the card's face
 * image on the button and starts the inward animation on it.
 */
package torberia.storierak.games;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;

class FlipAnimationListener implements Animator.AnimatorListener {

	private final AnimatorSet setIn;
	private final Button button;
	private final BitmapDrawable drawable;
	private final CardClickListener parent;

	FlipAnimationListener(CardClickListener parent, Button button, BitmapDrawable drawable, AnimatorSet setIn)
	{
		this.parent = parent;
		this.button = button;
		this.drawable = drawable;
		this.setIn = setIn;
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		//Change the clicked value to the face image, then flip it back in
		button.setBackground(drawable);
		// setIn is loaded without a target, so it is aimed at the same button before it starts.
		setIn.setTarget(button);
		setIn.start();
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}
}
