/*
 * Maps a clicked row position to its IndexPage in the fragment's static list and passes that
 * page's number straight to the fragment's listener, without going through the fragment's notify
 * methods.
 */
package torberia.storierak;

import android.view.View;
import android.widget.AdapterView;

class IndexItemClickListener implements AdapterView.OnItemClickListener {
	
	
	final BookIndexFragment fragment;
	
	IndexItemClickListener(BookIndexFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IndexPage indexPage = BookIndexFragment.indexPages.get (position);
		fragment.mListener.onIndexPageSelected (indexPage.pageNumber);
	}
}
