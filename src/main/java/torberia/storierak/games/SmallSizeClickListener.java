/*
 * Selects the memory game: if the puzzle was chosen, it slides the selector back from 240dp to 0,
 * relabels the sizes 4, 8 and 12 and moves the third label 3dp right, undoing what
 * LargeSizeClickListener does.
 */
package torberia.storierak.games;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import torberia.storierak.BookLibrary;

class SmallSizeClickListener implements View.OnClickListener {

	private final  GameSetupFragment owner;
	SmallSizeClickListener(GameSetupFragment owner)
	{
		this.owner = owner;
	}

	// Listener for choosing the memory game
	@Override
	public void onClick(View view) {
		//Animate the selector image accordingly
		if (owner.selectedLarge == 1) {
			// This runs only on a switch from the puzzle, so repeated taps don't keep moving the
			// third label.
			TranslateAnimation animation = new TranslateAnimation(BookLibrary.getInstance().dpToPx(240), 0, 0, 0);

			animation.setDuration(600);
			animation.setFillAfter(true);

			owner.size1Label.setText("4");
			owner.size2Label.setText("8");
			owner.size3Label.setText("12");

			RelativeLayout.LayoutParams margins;
			margins = (RelativeLayout.LayoutParams) owner.size3Label.getLayoutParams();
			if(margins!=null){
				int margin = BookLibrary.getInstance().dpToPx(3);
				margins.setMargins(margins.leftMargin + margin,margins.topMargin,margins.rightMargin,margins.bottomMargin );
			}
			owner.size3Label.setLayoutParams(margins);

			owner.selectorImage.startAnimation(animation);
		}

		owner.selectedLarge = 0;

	}
}
