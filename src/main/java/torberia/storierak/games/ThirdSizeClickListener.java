package torberia.storierak.games;

import android.view.View;

class ThirdSizeClickListener implements View.OnClickListener {
	private final  GameSetupFragment baseClass;
	ThirdSizeClickListener(GameSetupFragment base_object)
	{
		baseClass = base_object;
	}

	// Listener for choosing the third size
	@Override
	public void onClick(View view) {
		//Animate the selector image accordingly
		baseClass.moveSelector(baseClass.sizeSelectorImage, baseClass.size3Label);

		// Index 2: 12 cards in the memory game, or 25 pieces in the puzzle.
		baseClass.selectedSmall = 2;
	}
}
