package torberia.storierak.games;

import android.view.View;

class ReadBookListener implements View.OnClickListener {
	private final  GameSetupFragment owner;
	ReadBookListener(GameSetupFragment owner)
	{
		this.owner = owner;
	}

	// Listener for go back to reading a book
	@Override
	public void onClick(View view){

		// false tells the host to leave the games screen.
		owner.notifyListener(false);
	}
}
