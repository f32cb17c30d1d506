/*
 * Reports a click on the index layout to the fragment as selection -3, ignoring which view was
 * clicked.
 */
package torberia.storierak;

import android.view.View;

class IndexLayoutClickListener implements View.OnClickListener {
	
	final BookIndexFragment fragment;
	
	IndexLayoutClickListener(BookIndexFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick (View v){
		fragment.notifyIndexPageSelected (-3);
	}
}
