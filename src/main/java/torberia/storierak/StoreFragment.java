/*
 * Builds the store screen. The library's books not yet downloaded are sorted, split into shelves
 * of at most three books sharing a badge, and shown through ShelfAdapter in a ListView below a
 * logo header. The shelves list is the shared state: onCreateView fills it, and removeBook edits
 * its book lists in place before refreshing the adapter. The host activity must implement
 * StoreListener, and the case button hands back to the activity's back-press handling.
 */
package torberia.storierak;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import torberia.storierak.rest.Book;

public class StoreFragment extends Fragment {
    public static final String TAG = StoreFragment.class.getSimpleName();
    StoreListener mListener;
    private ArrayList<Book> books;
    private ShelfAdapter storeAdapter;
    /**
     * Each entry maps "Title" to a badge and "Books" to an ArrayList of up to three Books.
     */
    ArrayList<LinkedHashMap> shelves;

    public StoreFragment() {
    }

    public static StoreFragment newInstance() {
        return new StoreFragment();
    }

    /**
     * Removes only the first book whose bookId matches, scanning shelves in order; a shelf left
     * empty stays in place. Needs onCreateView to have built shelves and storeAdapter first.
     */
    public void removeBook(Book book) {

        boolean done = false;

        for (LinkedHashMap shelf : shelves) {
            // This local shadows the books field, so only the shelf's own list changes.
            ArrayList<Book> books = (ArrayList<Book>) shelf.get("Books");

            for (int i = 0; i < books.size(); i++) {
                if (books.get(i).bookId == book.bookId) {
                    books.remove(i);
                    done = true;
                    break;
                }
            }

            if (done) {
                break;
            }
        }
        storeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (StoreListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reloaded on each onCreateView, so the shelves reflect the library at that moment.
        books = BookLibrary.getInstance().getBooksNotDownloaded();

        // Collections.sort is stable, so the last sort is the primary key: promoNew books come
        // first, then promoSale books, then the rest by age group.
        Collections.sort(books, new TitleComparator(this));
        Collections.sort(books, new FirstFlagComparator(this));
        Collections.sort(books, new SecondFlagComparator(this));


        shelves = new ArrayList<LinkedHashMap>();
        LinkedHashMap<String, Object> shelf = null;
        ArrayList<Book> shelfBooks = new ArrayList<Book>();
        for (int i = 0; i < books.size(); i++) {
            Book b = books.get(i);
            // Withdrawn books are skipped after sorting, so they never take a shelf slot.
            if (b.withdrawn) continue;

            // A new shelf starts on the first book, on a badge change, or after three books. For
            // example, badges A, A, A, A, B, A give shelves A(3), A(1), B(1), A(1).
            if (shelf == null || !shelf.get("Title").equals(b.getBadge()) || shelfBooks.size() == 3) {
                shelf = new LinkedHashMap<String, Object>();
                shelfBooks = new ArrayList<Book>();
                shelf.put("Title", b.getBadge());
                shelf.put("Books", shelfBooks);
                shelves.add(shelf);
            }
            shelfBooks.add(b);
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_book_store, container,
                false);

        ImageButton btn = (ImageButton) view.findViewById(R.id.caseIB);
        btn.setOnClickListener(new BackButtonListener(this));

        ListView listViewStore = (ListView) view.findViewById(R.id.storeLV);
        View headerView = inflater.inflate(R.layout.logo_header, listViewStore, false);
        // Passing false keeps the logo header from being selectable.
        listViewStore.addHeaderView(headerView, null, false);
        storeAdapter = new ShelfAdapter(this,
                getActivity());
        listViewStore.setAdapter(storeAdapter);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
