package torberia.storierak.games;

import android.view.View;

class ThirdSizeClickListener implements View.OnClickListener {
	private final  GameSetupFragment owner;
	ThirdSizeClickListener(GameSetupFragment owner)
	{
		this.owner = owner;
	}

	// Listener for choosing the third size
	@Override
	public void onClick(View view) {
		//Animate the selector image accordingly
		owner.moveSelector(owner.sizeSelectorImage, owner.size3Label);

		// Index 2: 12 cards in the memory game, or 25 pieces in the puzzle.
		owner.selectedSmall = 2;
	}
}
