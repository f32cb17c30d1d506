package torberia.storierak.games;

import android.view.View;

class ReadBookListener implements View.OnClickListener {
	private final  GameSetupFragment baseClass;
	ReadBookListener(GameSetupFragment base_object)
	{
		baseClass = base_object;
	}

	// Listener for go back to reading a book
	@Override
	public void onClick(View view){

		// false tells the host to leave the games screen.
		baseClass.notifyListener(false);
	}
}
