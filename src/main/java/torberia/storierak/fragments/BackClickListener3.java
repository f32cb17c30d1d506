/*
 * Sends the registration fragment back one page when its page 3 back button is tapped.
 */
package torberia.storierak.fragments;

import android.view.View;

/**
 * The back button on page 3.
 */
class BackClickListener3 implements View.OnClickListener {
    final RegistrationFragment fragment;

    BackClickListener3(RegistrationFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View view) {
        fragment.goBack();
    }
}
