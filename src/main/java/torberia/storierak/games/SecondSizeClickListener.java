package torberia.storierak.games;

import android.view.View;

class SecondSizeClickListener implements View.OnClickListener {
	private final  GameSetupFragment owner;
	SecondSizeClickListener(GameSetupFragment owner)
	{
		this.owner = owner;
	}

	// Listener for choosing the second size
	@Override
	public void onClick(View view) {
		//Animate the selector image accordingly
		owner.moveSelector(owner.sizeSelectorImage, owner.size2Label);

		// Index 1: 8 cards in the memory game, or 9 pieces in the puzzle.
		owner.selectedSmall = 1;

	}
}
