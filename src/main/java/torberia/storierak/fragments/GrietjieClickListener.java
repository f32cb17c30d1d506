/*
 * Sets the free book on the fragment to package id "3" and skips ahead to the details page.
 */
package torberia.storierak.fragments;

import android.view.View;

/**
 * Chooses Hansie en Grietjie (book id 3) as the free book and goes on to page 3.
 */
class GrietjieClickListener implements View.OnClickListener {
    final RegistrationFragment fragment;

    GrietjieClickListener(RegistrationFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View view) {
        fragment.packageId = "3";
        fragment.showPage(3);
    }
}
