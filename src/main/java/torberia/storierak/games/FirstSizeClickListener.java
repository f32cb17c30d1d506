package torberia.storierak.games;

import android.view.View;

class FirstSizeClickListener implements View.OnClickListener {
	private final  GameSetupFragment baseClass;
	FirstSizeClickListener(GameSetupFragment base_object)
	{
		baseClass = base_object;
	}

	// Listener for choosing the first size
	@Override
	public void onClick(View view) {
		//Animate the selector image accordingly
		baseClass.moveSelector(baseClass.sizeSelectorImage, baseClass.size1Label);

		// Index 0: 4 cards in the memory game, or 4 puzzle pieces.
		baseClass.selectedSmall = 0;

	}
}
