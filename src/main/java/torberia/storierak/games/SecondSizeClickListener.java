package torberia.storierak.games;

import android.view.View;

class SecondSizeClickListener implements View.OnClickListener {
	private final  GameSetupFragment baseClass;
	SecondSizeClickListener(GameSetupFragment base_object)
	{
		baseClass = base_object;
	}

	// Listener for choosing the second size
	@Override
	public void onClick(View view) {
		//Animate the selector image accordingly
		baseClass.moveSelector(baseClass.sizeSelectorImage, baseClass.size2Label);

		// Index 1: 8 cards in the memory game, or 9 pieces in the puzzle.
		baseClass.selectedSmall = 1;

	}
}
