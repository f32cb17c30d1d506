package torberia.storierak.games;

import android.view.View;

class ResetPuzzleListener implements View.OnClickListener {
	private final  GameSetupFragment baseClass;
	ResetPuzzleListener(GameSetupFragment base_object)
	{
		baseClass = base_object;
	}

	// Listener for leaving the puzzle
	@Override
	public void onClick(View view) {
		// Stops the puzzle and gives scrolling back to the dialog before returning to the choice.
		baseClass.puzzleView.ready = false;
		baseClass._sv_dialog.setScrollingEnabled(true);

		baseClass.showStep(1);
	}
}
