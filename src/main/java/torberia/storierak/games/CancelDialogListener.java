package torberia.storierak.games;

import android.content.DialogInterface;

/**
 * No button of the download dialog. The dialog closes itself on the click.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
	private final  GameSetupFragment baseClass;
	CancelDialogListener(GameSetupFragment base_object)
	{
		baseClass = base_object;
	}

	public void onClick(DialogInterface dialog, int which) {
		//Dialog closes
	}
}
