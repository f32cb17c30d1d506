/*
 * Leaves the puzzle: it marks the puzzle view not ready, turns scrolling back on for the
 * activity's scroll view, and shows the first step.
 */
package torberia.storierak.games;

import android.view.View;

class ResetPuzzleListener implements View.OnClickListener {
	private final  GameSetupFragment owner;
	ResetPuzzleListener(GameSetupFragment owner)
	{
		this.owner = owner;
	}

	// Listener for leaving the puzzle
	@Override
	public void onClick(View view) {
		owner.puzzleView.ready = false;
		owner._sv_dialog.setScrollingEnabled(true);

		owner.showStep(1);
	}
}
