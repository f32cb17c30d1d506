/*
 * Toggles the _isLees mode kept in BookIndexFragment's static flags. Turning it on clears
 * _isLeesEnBlaai and resets that button, while turning it off restores only this button's text and
 * icon. While the mode is on, this button shows the pause drawable, and after either branch the
 * fragment receives the new flag value through notifyReadingChanged.
 */
package torberia.storierak;

import android.view.View;

class LeesVirMyClickListener implements View.OnClickListener {
	
	final BookIndexFragment fragment;
	
	LeesVirMyClickListener(BookIndexFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)  
	{
		if (!BookIndexFragment._isLees)
		{
			BookIndexFragment._isLees = true;
			// The two modes exclude each other, so starting this one switches the other off and
			// restores its button.
			BookIndexFragment._isLeesEnBlaai = false;
			
			fragment.leesVirMyButton.setText ("Wag");
			fragment.leesVirMyButton.setCompoundDrawablesWithIntrinsicBounds (R.drawable.pause_selector, 
																			0, 0, 0);
			
			fragment.leesEnBlaaiButton.setText ("Lees en blaai vir my");
			fragment.leesEnBlaaiButton.setCompoundDrawablesWithIntrinsicBounds (R.drawable.book_lees_en_blaai_selector, 
					0, 0, 0);
		}
		else 
		{
			BookIndexFragment._isLees = false;
			fragment.leesVirMyButton.setText ("Lees vir my");
			fragment.leesVirMyButton.setCompoundDrawablesWithIntrinsicBounds (R.drawable.book_lees_self_selector, 
																			0, 0, 0);
		}
		
		fragment.notifyReadingChanged (BookIndexFragment._isLees);
	}
}
