/*
 * Shows a book's index as a horizontal strip of page thumbnails with buttons for the reading
 * modes, games and home, and passes the user's choices to the host activity through
 * BookIndexListener. newInstance must run first. It stores the book, scroll view and mode flags in
 * static fields that onCreateView reads, and it stores the source directory on the new instance.
 * onCreate then keeps the application context and the BookActivity host in static fields.
 * onCreateView decodes thumbnails from files under the source directory, one per index entry, or
 * one per page when the book has no index entries, and then sets up the adapter.
 */
package torberia.storierak;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import torberia.storierak.rest.Book;
import torberia.storierak.settings.FontUtils;
import torberia.storierak.util.Utils;
import torberia.storierak.views.HorizontalListView;
import torberia.storierak.views.LockableScrollView;

public class BookIndexFragment extends Fragment {
    private static final String ARG_PARAM1 = "Book";
    /**
     * True until the first entering animation is built. It is static, so the one fade-in is shared
     * by every instance.
     */
    private static boolean initialShow;
    /**
     * newInstance sets these statics and all instances share them, so a second newInstance call
     * changes what an already created fragment shows on its next onCreateView.
     */
    private static Book _book;
    private static BookActivity _activity;
    static boolean _isLees;
    static boolean _isLeesEnBlaai;

    static LockableScrollView lockableScroll;
    /**
     * Rebuilt from scratch on every onCreateView.
     */
    static ArrayList<IndexPage> indexPages;
    HorizontalListView indexList;
    BookIndexListener mListener;
    static Context context;
    TextView titleView;
    RelativeLayout windowLayout;
    ImageButton homeButton, gamesButton;
    RelativeLayout indexLayout;
    Button leesSelfButton, leesVirMyButton, leesEnBlaaiButton;
    private BaseAdapter bookIndexAdapter = new BookIndexAdapter(this);
    private BookIndexListener mOnGamesSelectedListener;
    private BookIndexListener mOnLeesVirMyListener;
    private BookIndexListener mOnLeesEnBlaaiListener;
    ScrollView acknowledgementsScroll;
    private String source;

    public static BookIndexFragment newInstance(Book book, LockableScrollView lockableScrollView, boolean initialShow, boolean isLeesEnBlaai, boolean isLees, String source) {
        BookIndexFragment fragment = new BookIndexFragment();
        Bundle args = new Bundle();
        // The parameter shadows the static field, so the class name is needed to assign it.
        BookIndexFragment.initialShow = initialShow;

        _book = book;
        lockableScroll = lockableScrollView;
        _isLees = isLees;
        _isLeesEnBlaai = isLeesEnBlaai;

        // Root directory under which onCreateView looks for the thumbnail files.
        fragment.source = source;


        // The Bundle holds no values; the inputs reach the fragment only through the fields above.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each notify method does nothing while its listener field is null, as it is before onAttach.
     */
    public void notifyGamesSelected() {
        if (mOnGamesSelectedListener != null) {
            mOnGamesSelectedListener.onGamesSelected();
        }
    }

    public void notifyIndexPageSelected(int index) {
        if (mListener != null) {
            mListener.onIndexPageSelected(index);
        }
    }

    public void notifyReadingAndPlayingChanged(boolean readingAndPlaying) {
        if (mOnLeesEnBlaaiListener != null) {
            mOnLeesEnBlaaiListener.onReadingAndPlayingChanged(readingAndPlaying);
        }
    }

    public void notifyReadingChanged(boolean reading) {
        if (mOnLeesVirMyListener != null) {
            mOnLeesVirMyListener.onReadingChanged(reading);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // All four fields receive the same activity. A failing cast is rethrown with a message
            // naming the activity.
            mListener = (BookIndexListener) activity;
            mOnGamesSelectedListener = (BookIndexListener) activity;
            mOnLeesEnBlaaiListener = (BookIndexListener) activity;
            mOnLeesVirMyListener = (BookIndexListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener and OnGamesSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
        // The static field keeps the application context, not the activity, and onCreateView
        // passes it to FontUtils and Utils.
        context = getActivity().getApplicationContext();
        // Throws ClassCastException when the host is not a BookActivity.
        _activity = (BookActivity) getActivity();


    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator;
        // The first entering transition fades in and clears initialShow, so every later entry
        // slides in from the bottom. Exits slide out to the bottom either way.
        if (initialShow) {
            if (enter) {
                animator = AnimatorInflater.loadAnimator(getActivity(), android.R.animator.fade_in);
                initialShow = false;
            } else {
                animator = AnimatorInflater.loadAnimator(getActivity(),
                        R.animator.slide_out_bottom);
            }

        } else {
            if (enter) {
                animator = AnimatorInflater.loadAnimator(getActivity(),
                        R.animator.slide_in_bottom);
            } else {
                animator = AnimatorInflater.loadAnimator(getActivity(),
                        R.animator.slide_out_bottom);
            }
        }

        animator.addListener(new AnimationEndListener(this, enter));
        return animator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_index, container,
                false);
        indexList = (HorizontalListView) view
                .findViewById(R.id.hlv_book_index);
        homeButton = (ImageButton) view.findViewById(R.id.ib_home);
        gamesButton = (ImageButton) view.findViewById(R.id.ib_games);
        titleView = (TextView) view.findViewById(R.id.tv_book_title);
        windowLayout = (RelativeLayout) view.findViewById(R.id.rl_window);

        leesSelfButton = (Button) view.findViewById(R.id.btn_lees_self);
        leesVirMyButton = (Button) view.findViewById(R.id.btn_lees_vir_my);
        leesEnBlaaiButton = (Button) view.findViewById(R.id.btn_lees_en_blaai);

        indexLayout = (RelativeLayout) view.findViewById(R.id.rl_index);

        FontUtils.setFont(leesSelfButton, "Cochin_Regular.otf", context);
        FontUtils.setFont(leesVirMyButton, "Cochin_Regular.otf", context);
        FontUtils.setFont(leesEnBlaaiButton, "Cochin_Regular.otf", context);
        FontUtils.setFont(titleView, "Cochin_Bold.otf", context);

        // Needs _book to have been set through newInstance.
        titleView.setText(_book.title);

        indexLayout.setMinimumHeight(Utils.getThumbHeight(context));

        // Reading-and-playing mode wins: when both flags are set, only leesEnBlaaiButton switches
        // to the pause drawable and the "Wag" label.
        if (_isLeesEnBlaai) {
            leesEnBlaaiButton.setText("Wag");
            leesEnBlaaiButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pause_selector, 0, 0, 0);
        } else {
            if (_isLees) {
                leesVirMyButton.setText("Wag");
                leesVirMyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pause_selector, 0, 0, 0);
            }
        }

        String suffix = "";

        // The suffix and inDensity both follow isHighDensity, so "@2x" files are decoded as
        // extra-high density (320 dpi) and the others as medium density (160 dpi).
        if (BookLibrary.getInstance().isHighDensity) {
            suffix = "@2x";
        } else {
            suffix = "";
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        if (BookLibrary.getInstance().isHighDensity) {
            options.inDensity = DisplayMetrics.DENSITY_XHIGH;
        } else {
            options.inDensity = DisplayMetrics.DENSITY_MEDIUM;
        }

        Bitmap bitmap;
        indexPages = new ArrayList<IndexPage>();
        // With index entries, only the listed pages get thumbnails. Without them, every page from
        // 0 to pageCount - 1 gets one.
        if (_book.pageIndexes != null && _book.pageIndexes.size() > 0) {
            for (LinkedHashMap pageIndex : _book.pageIndexes) {
                long pageNumber = 0;
                try {
                    // The value's string form is parsed and rounded, so a Double such as 4.0
                    // becomes 4. A missing key or an unparsable value throws and that entry is
                    // skipped, so indexPages can end up shorter than pageIndexes.
                    pageNumber = Math.round(Double.parseDouble(pageIndex.get("page_number").toString()));
                    bitmap = BitmapFactory.decodeFile(source + "/" + _book.fileName
                            + "/" + _book.fileName + "/" + "Pages"
                            + "/" + _book.fileName + "Index" + pageNumber + "@e" + suffix + "index" + ".png", options);
                    indexPages.add(new IndexPage(this, bitmap, pageIndex.get("page_description").toString(), (int) pageNumber));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indexList.getLayoutParams();
            // Only the indexed layout sets the strip height: 250 times BookLibrary's density, e.g.
            // 500 px when density is 2.0.
            params.height = (int) (250f * BookLibrary.getInstance().density);
            indexList.setLayoutParams(params);
        } else {
            for (int i = 0; i < _book.pageCount; i++) {
                bitmap = BitmapFactory.decodeFile(source + "/" + _book.fileName
                        + "/" + _book.fileName + "/" + "Pages"
                        + "/" + _book.fileName + "Index" + i + "@e" + suffix + "index" + ".png", options);
                // Captions are one-based while pageNumber stays zero-based: i = 0 gives "Bladsy 1"
                // with page 0.
                indexPages.add(new IndexPage(this, bitmap, "Bladsy " + String.valueOf(i + 1), i));
            }
        }

        indexList.setAdapter(bookIndexAdapter);
        indexList.setOnItemClickListener(new IndexItemClickListener(this));
        indexLayout.setOnClickListener(new IndexLayoutClickListener(this));

        gamesButton.setOnClickListener(new GamesClickListener(this));
        leesSelfButton.setOnClickListener(new LeesSelfClickListener(this));
        leesEnBlaaiButton.setOnClickListener(new LeesEnBlaaiClickListener(this));
        leesVirMyButton.setOnClickListener(new LeesVirMyClickListener(this));
        homeButton.setOnClickListener(new HomeClickListener(this));

        // The acknowledgement views are wired only when the acknowledgements string is non-empty.
        if (_book.acknowledgements != null && _book.acknowledgements.length() > 0) {
            // For a book without acknowledgements, acknowledgementsScroll stays null.
            acknowledgementsScroll = (ScrollView) view.findViewById(R.id.acknowledgementsSV);
            TextView tv = (TextView) view.findViewById(R.id.acknowledgementsTV);
            FontUtils.setFont(tv, "Cochin_Bold.otf", context);
            tv.setText(_book.acknowledgements);
            tv.setOnClickListener(new AcknowledgementsTextClickListener(this));

            Button b = (Button) view.findViewById(R.id.acknowledgementsB);
            FontUtils.setFont(b, "Cochin_BoldItalic.otf", context);
            b.setOnClickListener(new AcknowledgementsButtonListener(this));
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, notifyIndexPageSelected does nothing until the fragment is attached again.
        mListener = null;
    }
}
