/*
 * Click handler for the store's case button that passes the tap to the host activity's back-press
 * handling.
 */
package torberia.storierak;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
    final StoreFragment owner;

    BackButtonListener(StoreFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.getActivity().onBackPressed();
    }
}
