/*
 * Changes only the page shown; the registration fields stay as they are, so the user can edit and
 * send them again.
 */
package torberia.storierak.fragments;

import android.view.View;

/**
 * Leaves page 4 for page 3, where the details can be changed after a failed registration. A
 * successful registration closes the fragment through onRegistered instead.
 */
class ContinueClickListener implements View.OnClickListener {
    final RegistrationFragment fragment;

    ContinueClickListener(RegistrationFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View view) {
        fragment.showPage(3);
    }
}
