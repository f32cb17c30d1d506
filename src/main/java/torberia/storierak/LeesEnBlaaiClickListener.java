/*
 * Toggles the _isLeesEnBlaai mode kept in BookIndexFragment's static flags. Turning it on also
 * clears _isLees and resets that button, while turning it off restores only this button. The
 * button shows the pause drawable while the mode is on, and after either branch the fragment is
 * told the new flag value.
 */
package torberia.storierak;

import android.view.View;

class LeesEnBlaaiClickListener implements View.OnClickListener {
	
	final BookIndexFragment fragment;
	
	LeesEnBlaaiClickListener(BookIndexFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		if (!BookIndexFragment._isLeesEnBlaai)
		{
			BookIndexFragment._isLeesEnBlaai = true;
			// The two modes exclude each other, so starting this one switches the other off and
			// restores its button.
			BookIndexFragment._isLees = false;
			
			fragment.leesEnBlaaiButton.setText ("Wag");
			fragment.leesEnBlaaiButton.setCompoundDrawablesWithIntrinsicBounds (R.drawable.pause_selector, 
					0, 0, 0);
			
			fragment.leesVirMyButton.setText ("Lees vir my");
			fragment.leesVirMyButton.setCompoundDrawablesWithIntrinsicBounds (R.drawable.book_lees_self_selector, 
																			0, 0, 0);
		}
		else 
		{
			BookIndexFragment._isLeesEnBlaai = false;
			fragment.leesEnBlaaiButton.setText ("Lees en blaai vir my");
			fragment.leesEnBlaaiButton.setCompoundDrawablesWithIntrinsicBounds (R.drawable.book_lees_en_blaai_selector, 
																			0, 0, 0);
		}

		fragment.notifyReadingAndPlayingChanged (BookIndexFragment._isLeesEnBlaai);
	}
}
