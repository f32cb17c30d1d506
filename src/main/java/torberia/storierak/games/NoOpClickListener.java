package torberia.storierak.games;

import android.view.View;

/**
 * Swallows taps on the flipper background. owner is kept but never read.
 */
class NoOpClickListener implements View.OnClickListener {
	private final  GameSetupFragment owner;
	NoOpClickListener(GameSetupFragment owner)
	{
		this.owner = owner;
	}
	@Override
	public void onClick(View view)
	{
		//Clicks on the flipper itself do nothing
	}
}
