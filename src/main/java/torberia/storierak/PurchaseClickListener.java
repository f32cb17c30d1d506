/*
 * Handles the preview's buy button. A profile without an email first gets an email dialog;
 * otherwise the purchase goes straight to the preview's listener.
 */
package torberia.storierak;

import android.app.FragmentTransaction;
import android.view.View;

import torberia.storierak.rest.Profile;
import torberia.storierak.rest.ProfileStore;

class PurchaseClickListener implements View.OnClickListener {
    final BookPreviewFragment owner;

    PurchaseClickListener(BookPreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        FragmentTransaction ft = owner.getFragmentManager().beginTransaction();
        Profile p = ProfileStore.loadProfile(owner.getActivity());
        if(p.getEmail().isEmpty()){
            EmailDialog dialog = EmailDialog.newInstance(owner.book, p, owner.getActivity(), BookPreviewFragment.context);
            // The result comes back to the most recently created BookPreviewFragment, whose
            // onActivityResult checks this same request code.
            dialog.setTargetFragment(BookPreviewFragment._bookPreviewFragment, 345972314);
            dialog.show(ft, "Storierak.EmailDialog");
        }
        else{
            owner.mListener.onBookPurchaseRequested(owner.book);
        }
    }
}
