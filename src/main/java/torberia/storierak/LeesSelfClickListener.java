/*
 * Reports -2 to the fragment as a selection, then turns both playback flags off and restores both
 * buttons' default text and icons.
 */
package torberia.storierak;

import android.view.View;

class LeesSelfClickListener implements View.OnClickListener {
	
	final BookIndexFragment fragment;
	
	LeesSelfClickListener(BookIndexFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick (View v){
		// The flags are cleared only after this call, so the fragment still sees their old values
		// while it handles the selection.
		fragment.notifyIndexPageSelected (-2);
		BookIndexFragment._isLees = false;
		BookIndexFragment._isLeesEnBlaai = false;
		fragment.leesEnBlaaiButton.setText ("Lees en blaai vir my");
		fragment.leesEnBlaaiButton.setCompoundDrawablesWithIntrinsicBounds (R.drawable.book_lees_en_blaai_selector, 
				0, 0, 0);
		fragment.leesVirMyButton.setText ("Lees vir my");
		fragment.leesVirMyButton.setCompoundDrawablesWithIntrinsicBounds (R.drawable.book_lees_self_selector, 
				0, 0, 0);
	}
}
