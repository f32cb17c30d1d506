package torberia.storierak.games;

import android.view.View;

/**
 * Back button on the memory board. It returns to the game choice.
 */
class ReturnToStartListener implements View.OnClickListener {
	private final  GameSetupFragment owner;
	ReturnToStartListener(GameSetupFragment owner)
	{
		this.owner = owner;
	}

	// Listener for going back to the game choice
	@Override
	public void onClick(View view) {
		owner.showStep(1);
	}
}
