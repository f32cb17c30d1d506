/*
 * Click handler for one free-book choice on the registration fragment; it writes packageId
 * directly into the fragment it was built with before calling showPage, so page 3 can already read
 * the choice.
 */
package torberia.storierak.fragments;

import android.view.View;

/**
 * Chooses O Hond (book id 5) as the free book and goes on to page 3.
 */
class OHondClickListener implements View.OnClickListener {
    final RegistrationFragment fragment;

    OHondClickListener(RegistrationFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View view) {
        fragment.packageId = "5";
        fragment.showPage(3);
    }
}
