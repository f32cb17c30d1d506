/*
 * Feeds the static list of index pages held by BookIndexFragment to a list view, one row per page
 * with its thumbnail and description. The count, the items and the ids are read from that shared
 * list on each call, and the item id is the page's number rather than the row position.
 */
package torberia.storierak;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import torberia.storierak.settings.FontUtils;

class BookIndexAdapter extends BaseAdapter {
	
	final BookIndexFragment fragment;
	
	BookIndexAdapter(BookIndexFragment fragment) {
		super();
		this.fragment = fragment;
	}

	public IndexPage getIndexPage (int position)
	{
		return BookIndexFragment.indexPages.get (position);
	}

	@Override
	public int getCount ()
	{
		return BookIndexFragment.indexPages.size ();
	}

	@Override
	public Object getItem (int position)
	{
		return getIndexPage (position);
	}

	@Override
	public long getItemId (int position)
	{
		return BookIndexFragment.indexPages.get (position).pageNumber;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
    	LayoutInflater inflater = LayoutInflater.from (parent.getContext ());
    	// Each call inflates a new row with no parent and ignores convertView, so no row is reused
    	// between calls.
    	View view = inflater.inflate (R.layout.book_index_list_item, null);
    	TextView text = (TextView) view.findViewById (R.id.title);
    	ImageView image = (ImageView) view.findViewById (R.id.image);

    	// The null checks let the adapter work with a row layout that lacks either the title view
    	// or the image view.
    	if (null != text)
    	{
    		// The caption is limited to the page image's width, so longer descriptions wrap under
    		// the image. A thumbnail that could not be decoded leaves the caption its own width.
    		if (getIndexPage (position).image != null)
    			text.setWidth (getIndexPage (position).image.getWidth ());
    		// The font is loaded through the fragment's static context rather than through the
    		// parent's context.
    		FontUtils.setFont (text, "Cochin_Regular.otf", BookIndexFragment.context);
    		text.setText (getIndexPage (position).description);
    	}

    	if (null != image)
    	{
    		image.setImageBitmap (getIndexPage (position).image);
    	}
    	
    	return view;
	}
}
