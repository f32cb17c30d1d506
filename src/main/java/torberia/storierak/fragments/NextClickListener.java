/*
 * Picks the next registration page from two bundled audio flags in the book library.
 */
package torberia.storierak.fragments;

import android.view.View;

import torberia.storierak.BookLibrary;

/**
 * Goes from page 1 to the free book choice on page 2, or straight to page 3 on devices with a
 * bundled book (O Hond or Drie Varkies audio), which get that book instead.
 */
class NextClickListener implements View.OnClickListener {
    final RegistrationFragment fragment;

    NextClickListener(RegistrationFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View view) {
        // Either flag on its own is enough to skip page 2, so no free book choice is offered.
        if (BookLibrary.getInstance().hasOHondAudio || BookLibrary.getInstance().hasDrieVarkiesAudio) {
            fragment.showPage(3);
        } else {
            fragment.showPage(2);
        }
    }
}
