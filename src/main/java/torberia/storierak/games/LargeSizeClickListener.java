package torberia.storierak.games;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import torberia.storierak.BookLibrary;

/**
 * Selects the puzzle. The selector slides 240dp and the labels switch to piece counts only when
 * coming from memory. selectedLarge is set either way.
 */
class LargeSizeClickListener implements View.OnClickListener {
	private final  GameSetupFragment owner;
	LargeSizeClickListener(GameSetupFragment owner)
	{
		this.owner = owner;
	}

	// Listener for choosing the puzzle
	@Override
	public void onClick(View view) {
		//Animate the selector image accordingly
		TranslateAnimation animation = new TranslateAnimation(0, BookLibrary.getInstance().dpToPx(240),0,0);

		if (owner.selectedLarge == 0)
		{
			//Switch the side views out with 9 and 25
			animation.setDuration(600);
			animation.setFillAfter(true);

			//Change the size labels
			owner.size1Label.setText("4");
			owner.size2Label.setText("9");
			owner.size3Label.setText("25");

			RelativeLayout.LayoutParams margins;
			margins = (RelativeLayout.LayoutParams) owner.size3Label.getLayoutParams();
			int margin = BookLibrary.getInstance().dpToPx(3);
			// Takes 3dp off the third label's left margin. This must stay paired with
			// SmallSizeClickListener, or the label drifts 3dp with each switch.
			margins.setMargins(margins.leftMargin - margin,margins.topMargin,margins.rightMargin,margins.bottomMargin );
			owner.size3Label.setLayoutParams(margins);

			//Start the animation
			owner.selectorImage.startAnimation(animation);

		}

		owner.selectedLarge = 1;
	}
}
