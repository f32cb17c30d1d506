/*
 * Dialog button handler that cancels the dialog reporting the click, for any button value, so that
 * dialog's cancel listeners run as well.
 */
package torberia.storierak.fragments;

import android.content.DialogInterface;

/**
 * Closes the registration message dialog.
 */
class OkClickListener implements DialogInterface.OnClickListener {
    final RegistrationFragment fragment;

    OkClickListener(RegistrationFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
