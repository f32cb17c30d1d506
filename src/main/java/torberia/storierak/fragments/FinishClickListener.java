/*
 * Copies the typed name and email to the fragment, shows the waiting page, and starts the
 * background registration that reads them.
 */
package torberia.storierak.fragments;

import android.app.ProgressDialog;
import android.view.View;

/**
 * Registers the child with the name, the birth date, the free book picked so far and the email.
 * Page 4 is shown while the task runs.
 */
class FinishClickListener implements View.OnClickListener {
    final RegistrationFragment fragment;

    FinishClickListener(RegistrationFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View view) {
        fragment.firstName = fragment.nameEdit.getText().toString();
        fragment.email = fragment.emailEdit.getText().toString();
        fragment.showPage(4);
        // The progress dialog is kept on the fragment so that code outside this listener can close
        // it later.
        fragment.progressDialog = ProgressDialog.show(fragment.getActivity(), "", "Besig om te registreer ...");
        new RegistrationTask(fragment).execute();
    }
}
