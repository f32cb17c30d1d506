/*
 * Okay button of the busy-download dialog; it does nothing, so pressing it only closes the dialog.
 */
package torberia.storierak.games;

import android.content.DialogInterface;

class OkayDialogListener implements DialogInterface.OnClickListener {
	private final  GameSetupFragment owner;
	OkayDialogListener(GameSetupFragment owner)
	{
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		//Dialog closes!
	}
}
