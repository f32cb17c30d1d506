package torberia.storierak.games;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Handler;
import android.os.Message;

import torberia.storierak.R;

/**
 * Resolves the two turned cards when a message arrives. The work runs under
 * GameSetupFragment.lock.
 */
class CardMatchHandler extends Handler {
	final GameSetupFragment game;

	CardMatchHandler(GameSetupFragment game) {
		this.game = game;
	}

	/**
	 * Both firstCard and secondCard must be set. On a match both are cleared at once. Otherwise
	 * each one is cleared only when its flip-out ends.
	 */
	public void resolveCards() {
		//If the face of both cards match
		if (game.cards[game.secondCard.x][game.secondCard.y] == game.cards[game.firstCard.x][game.firstCard.y]) {
			//Clear the selected cards
			game.firstCard = null;
			game.secondCard = null;

			//If the cards didn't match
		} else {

			//Load animator for flipping card out to the right
			final AnimatorSet flipOutRight1 = (AnimatorSet) AnimatorInflater.loadAnimator(game.context, R.animator.card_flip_right_out);
			final AnimatorSet flipInRight1 = (AnimatorSet) AnimatorInflater.loadAnimator(game.context, R.animator.card_flip_right_in);
			// Only the flip-out gets a target here. The flip-in is targeted in the end listener,
			// after the back image is set.
			flipOutRight1.setTarget(game.firstCard.button);

			final AnimatorSet flipOutRight2 = (AnimatorSet) AnimatorInflater.loadAnimator(game.context, R.animator.card_flip_right_out);
			final AnimatorSet flipInRight2 = (AnimatorSet) AnimatorInflater.loadAnimator(game.context, R.animator.card_flip_right_in);
			flipOutRight2.setTarget(game.secondCard.button);

			//When flip animation is done, set the back images and animate flipping in
			//(to show the card is facing down again
			flipOutRight1.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// This reads game.firstCard when the animation ends, not when it starts, so
					// the field must still hold this card then.
					game.firstCard.button.setBackground(game.backImage);
					flipInRight1.setTarget(game.firstCard.button);
					flipInRight1.start();
					game.firstCard = null;
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});

			flipOutRight2.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					game.secondCard.button.setBackground(game.backImage);
					flipInRight2.setTarget(game.secondCard.button);
					flipInRight2.start();
					game.secondCard = null;
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});

			//Start the two card flip out (to the right) animations
			flipOutRight1.start();
			flipOutRight2.start();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Uses the same static lock as other holders of GameSetupFragment.lock, so the selected
		// cards are compared and cleared together. The turn of a game left before it ended is
		// dropped, as a new board has cleared its cards.
		synchronized (GameSetupFragment.lock) {
				if (msg.obj == game.buttonListener) resolveCards();
		}
	}

}
