/*
 * Watches an animation on the book index and, only when built with visible set to false, sets the
 * fragment's static lockable scroll to GONE once the animation ends; its other callbacks do
 * nothing.
 */
package torberia.storierak;

import android.animation.Animator;
import android.view.View;

class AnimationEndListener implements Animator.AnimatorListener {

	final BookIndexFragment fragment;
	final boolean visible;
	
	AnimationEndListener(BookIndexFragment fragment, boolean visible) {
		this.fragment = fragment;
		this.visible = visible;
	}

	@Override
	public void onAnimationCancel(Animator animator) {}

	@Override
	public void onAnimationEnd(Animator animator)
	{
		if (!visible)
			BookIndexFragment.lockableScroll.setVisibility (View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animator animator) {}

	@Override
	public void onAnimationStart(Animator animator) {}
}
