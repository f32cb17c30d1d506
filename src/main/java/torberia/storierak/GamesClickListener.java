/*
 * Forwards a click to the fragment's games notification and ignores which view was clicked.
 */
package torberia.storierak;

import android.view.View;

class GamesClickListener implements View.OnClickListener {
	
	final BookIndexFragment fragment;
	
	GamesClickListener(BookIndexFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick (View v){
		fragment.notifyGamesSelected ();
	}
}
