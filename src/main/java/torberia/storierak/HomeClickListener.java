/*
 * Reports a click to the fragment as index page selection -1, ignoring which view was clicked.
 */
package torberia.storierak;

import android.view.View;

class HomeClickListener implements View.OnClickListener {
	
	final BookIndexFragment fragment;
	
	HomeClickListener(BookIndexFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		fragment.notifyIndexPageSelected (-1);
	}
}
