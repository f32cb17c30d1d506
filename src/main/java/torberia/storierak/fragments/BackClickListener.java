/*
 * Sends the registration fragment back one page when its page 2 back button is tapped.
 */
package torberia.storierak.fragments;

import android.view.View;

/**
 * The back button on page 2.
 */
class BackClickListener implements View.OnClickListener {
    final RegistrationFragment fragment;

    BackClickListener(RegistrationFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View view) {
        fragment.goBack();
    }
}
