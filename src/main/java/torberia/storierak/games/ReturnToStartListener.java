package torberia.storierak.games;

import android.view.View;

/**
 * Back button on the memory board. It returns to the game choice.
 */
class ReturnToStartListener implements View.OnClickListener {
	private final  GameSetupFragment baseClass;
	ReturnToStartListener(GameSetupFragment base_object)
	{
		baseClass = base_object;
	}

	// Listener for going back to the game choice
	@Override
	public void onClick(View view) {
		baseClass.showStep(1);
	}
}
