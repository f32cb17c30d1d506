package torberia.storierak.games;

import android.view.View;

/**
 * Swallows taps on the flipper background. baseClass is kept but never read.
 */
class NoOpClickListener implements View.OnClickListener {
	private final  GameSetupFragment baseClass;
	NoOpClickListener(GameSetupFragment base_object)
	{
		baseClass = base_object;
	}
	@Override
	public void onClick(View view)
	{
		//Clicks on the flipper itself do nothing
	}
}
