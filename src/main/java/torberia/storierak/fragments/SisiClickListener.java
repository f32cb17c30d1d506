/*
 * Click handler for one free-book choice; it writes packageId into the fragment it was built with
 * first and only then calls showPage, so page 3 already sees the choice.
 */
package torberia.storierak.fragments;

import android.view.View;

/**
 * Chooses Sisi (book id 7) as the free book and goes on to page 3.
 */
class SisiClickListener implements View.OnClickListener {
    final RegistrationFragment fragment;

    SisiClickListener(RegistrationFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View view) {
        fragment.packageId = "7";
        fragment.showPage(3);
    }
}
