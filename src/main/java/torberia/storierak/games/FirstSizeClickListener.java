package torberia.storierak.games;

import android.view.View;

class FirstSizeClickListener implements View.OnClickListener {
	private final  GameSetupFragment owner;
	FirstSizeClickListener(GameSetupFragment owner)
	{
		this.owner = owner;
	}

	// Listener for choosing the first size
	@Override
	public void onClick(View view) {
		//Animate the selector image accordingly
		owner.moveSelector(owner.sizeSelectorImage, owner.size1Label);

		// Index 0: 4 cards in the memory game, or 4 puzzle pieces.
		owner.selectedSmall = 0;

	}
}
