package torberia.storierak.games;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;

import java.util.Timer;

import torberia.storierak.R;

/**
 * Handles taps on memory cards. At most two cards are chosen per turn, and taps are ignored while
 * both firstCard and secondCard are set.
 */
class CardClickListener implements View.OnClickListener {
	final  GameSetupFragment owner;
	CardClickListener(GameSetupFragment owner)
	{
		this.owner = owner;
	}

	/**
	 * Plays a game sound with a player of its own, which is released once the sound has played.
	 */
	static void playSound(Context context, int sound)
	{
		MediaPlayer mediaPlayer = MediaPlayer.create(context, sound);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.start();
	}

	/**
	 * Called with GameSetupFragment.lock held. The card flips in every case except a repeat tap on
	 * the first card.
	 */
	private void revealCard(Button button, int x, int y)
	{
		//Add the clicked card!
		if (owner.firstCard == null)
		{
			owner.firstCard = new PositionedButton(button, x, y);
		}
		else
		{
			//Now we need to check that we're not seleced by mistake
			if (owner.firstCard.x == x && owner.firstCard.y == y)
			{
				return;
			}

			//We also have to check with the first button...ok!
			owner.secondCard = new PositionedButton(button, x, y);

			//See if we've got a match!
			if (owner.cards[owner.secondCard.x][owner.secondCard.y] == owner.cards[owner.firstCard.x][owner.firstCard.y])
			{
				//It is a match!
				//Now the user has matched 2 cards and we have a match
				owner.correctAnswers++;

				//Disable them so they can't be picked again
				owner.firstCard.button.setEnabled(false);
				owner.secondCard.button.setEnabled(false);

				//Check if the user won if so notify him of this!
				if (String.valueOf(owner.correctAnswers * 2).equals(owner.gameDif)) {
					//Mooi so easy
					playSound(owner.context, R.raw.mooi_so_easy);
				}
				else
				{
					//Right answer sound
					playSound(owner.context, R.raw.right_answer);
				}
			}
			else {

				//We have a mismatch!

				//Try again
				playSound(owner.context, R.raw.wrong_answer);
			}

			//Increase the move count
			owner.moveCount = owner.moveCount + 1;

			//Start a resume tiemr
			Timer resumeTimer = new Timer(false);
			ResumeTimerTask resumeTask = new ResumeTimerTask(this, resumeTimer);
			resumeTimer.schedule(resumeTask, 1300);
		}

		//Flip the card over either way

		//Create the animation!
		AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(owner.context, R.animator.card_flip_left_out);
		AnimatorSet setIn = (AnimatorSet) AnimatorInflater.loadAnimator(owner.context, R.animator.card_flip_left_in);

		set.setTarget(button);

		// The pair value indexes images, so images must hold max / 2 entries.
		Bitmap flipPic = owner.images.get(owner.cards[x][y]);
		BitmapDrawable drawable = new BitmapDrawable(owner.getResources(),flipPic);

		//Set the setIn as the next animation in the chain!
		set.addListener(new FlipAnimationListener(this, button, drawable, setIn));

		//Start the animation - that's it!
		set.start();

	}

	@Override
	public void onClick(View v)
	{
		// Once the game is won, further taps do nothing.
		if (!String.valueOf(owner.correctAnswers * 2).equals(owner.gameDif)) {
			//If one of the cards are null, then the user's clicks must process!
			synchronized (GameSetupFragment.lock) {
				if (owner.firstCard == null || owner.secondCard == null) {
					// Undoes createCardButton's encoding: 302 gives x = 3, y = 2.
					int tag = v.getId();
					int x = tag / 100;
					int y = tag % 100;

					//Reveal the one card
					revealCard((Button) v, x, y);
				}
			}
		}
	}
}
