/*
 * No button of the missing-book dialog; it does nothing, so the dialog just closes and no download
 * starts.
 */
package torberia.storierak.games;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	private final  GameSetupFragment owner;
	CancelDialogListener(GameSetupFragment owner)
	{
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		//Dialog closes
	}
}
