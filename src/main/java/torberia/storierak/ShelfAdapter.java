/*
 * Turns each shelf map of the store fragment into a row with a title and a horizontal run of cover
 * images. Each cover is a BookImageView that carries its Book, so a tap can give that book back to
 * the fragment's listener. The cover files are fetched through presigned URLs made by the library
 * with one S3 client that the adapter owns. They are then loaded into the views by the adapter's
 * ImageLoader.
 */
package torberia.storierak;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import torberia.storierak.rest.Book;
import torberia.storierak.settings.FontUtils;
import torberia.storierak.views.BookImageView;
import torberia.storierak.views.ImageLoader;

/**
 * Adapter over StoreFragment.shelves: each row shows the shelf's badge and its books, whose covers
 * load from the "storycase_books" bucket. Tapping a book hands it to the fragment's listener.
 */
class ShelfAdapter extends BaseAdapter implements View.OnClickListener {

	final StoreFragment fragment;
	final Activity activity;
	private final ImageLoader imageLoader;
	/**
	 * Created once per adapter, set to the US East region and the configured endpoint, and reused
	 * for every cover URL.
	 */
	private final AmazonS3Client s3Client;

	ShelfAdapter(StoreFragment fragment, Activity activity) {
		super();
		this.fragment = fragment;
		this.activity = activity;
		imageLoader = new ImageLoader(activity, 0);
		s3Client = new AmazonS3Client(new BasicAWSCredentials(StoryCaseApi.s3AccessKeyId,
				StoryCaseApi.s3SecretKey));
		s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));
		s3Client.setEndpoint(StoryCaseApi.s3Endpoint);
	}

	@Override
	public int getCount() {
		return fragment.shelves.size();
	}

	@Override
	public Object getItem(int position) {
		return fragment.shelves.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, since shelves carry no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each shelf is a map with a "Title" string and a "Books" list of Book.
		LinkedHashMap shelf = fragment.shelves.get(position);
		// A fresh row is inflated on every call.
		View view = LayoutInflater.from(activity).inflate(R.layout.store_shelf_row, parent, false);
		TextView title = (TextView) view.findViewById(R.id.shelfTitleTV);
		LinearLayout booksLL = (LinearLayout) view.findViewById(R.id.shelfBooksLL);

		FontUtils.setFont(title, "Cochin_Bold.otf", activity);
		title.setText((String) shelf.get("Title"));

		for (Book book : (ArrayList<Book>) shelf.get("Books")) {
			BookImageView cover = new BookImageView(activity, true);
			cover.book = book;
			cover.name = book.fileName
					+ (BookLibrary.getInstance().isHighDensity ? "Cover@2x.png" : "Cover.png");
			cover.setOnClickListener(this);
			booksLL.addView(cover);
			imageLoader.displayImage(BookLibrary.getInstance().getPresignedUrl(cover.name,
					"storycase_books", s3Client).toString(), cover);
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		// The cast holds because the adapter is set as click listener only on the covers it
		// creates.
		fragment.mListener.onBookSelected(((BookImageView) view).book);
	}
}
