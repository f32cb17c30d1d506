/*
 * Click handler for the book preview's background that pops the top entry off the fragment back
 * stack.
 */
package torberia.storierak;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final BookPreviewFragment owner;

    BackClickListener(BookPreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.getFragmentManager().popBackStack();
    }
}
