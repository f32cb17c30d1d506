/*
 * Handles clicks on the acknowledgements text by swapping the fragment's index list and
 * acknowledgements scroll; a list that is invisible or gone counts as hidden, so the click brings
 * the list back.
 */
package torberia.storierak;

import android.view.View;

class AcknowledgementsTextClickListener implements View.OnClickListener {
	
	final BookIndexFragment fragment;
	
	AcknowledgementsTextClickListener(BookIndexFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)  
	{
		if (fragment.indexList.getVisibility () == View.VISIBLE)
		{
			fragment.indexList.setVisibility (View.INVISIBLE);
			fragment.acknowledgementsScroll.setVisibility (View.VISIBLE);
		}
		else
		{
			fragment.acknowledgementsScroll.setVisibility (View.INVISIBLE);
			fragment.indexList.setVisibility (View.VISIBLE);
		}
	}
}
