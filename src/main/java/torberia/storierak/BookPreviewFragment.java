/*
 * Shows a store book's details and cover in a panel sized from the screen and the book's page
 * proportions, and starts a purchase through BookPreviewListener. newInstance keeps the new
 * fragment and an S3 client in static fields. PurchaseClickListener uses that fragment as the
 * email dialog's target, and onCreateView uses the client for the cover URL. onCreate reloads the
 * book from BookLibrary by the ID in the arguments. A purchase reaches the listener either from
 * the buy button directly or through onActivityResult.
 */
package torberia.storierak;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

import torberia.storierak.rest.Book;
import torberia.storierak.views.BookImageViewSimple;
import torberia.storierak.views.ImageLoader;
import torberia.storierak.views.MemoryCache;

public class BookPreviewFragment extends Fragment {
    public static final String TAG = BookPreviewFragment.class.getSimpleName();
    BookPreviewListener mListener;
    Book book;
    static Context context;
    /**
     * The most recently created instance; PurchaseClickListener makes it the email dialog's target
     * fragment.
     */
    static BookPreviewFragment _bookPreviewFragment;
    private RelativeLayout bookPreviewBackgroundRL, bookPreviewRL;
    private BookImageViewSimple previewBIV;
    private ImageButton buyIB;
    private TextView tv_age, tv_ageH, tv_games, tv_gamesH, tv_read, tv_readH, tv_pages, tv_pagesH, tv_writer, tv_writerH,
            tv_illus, tv_illusH, tv_desc, tv_price;

    /**
     * Rebuilt by every newInstance call and shared by all instances.
     */
    private static AmazonS3Client s3Client;

    public static BookPreviewFragment newInstance(Book b) {

        _bookPreviewFragment = new BookPreviewFragment();
        _bookPreviewFragment.book = b;
        Bundle args = new Bundle();
        // The ID lets onCreate look the book up again in BookLibrary.
        args.putInt("ID", b.bookId);
        _bookPreviewFragment.setArguments(args);

        // Built from the key and endpoint settings in StoryCaseApi and set to the US_EAST_1
        // region.
        s3Client = new AmazonS3Client(new BasicAWSCredentials(StoryCaseApi.s3AccessKeyId,
                StoryCaseApi.s3SecretKey));
        s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));
        // setRegion resets the endpoint, so the settable one is set after it.
        s3Client.setEndpoint(StoryCaseApi.s3Endpoint);

        return _bookPreviewFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful result carrying the request code that PurchaseClickListener sets on
        // the email dialog, plus a true "Storierak.SUCCESS" extra, starts the purchase.
        if (requestCode == 345972314 && resultCode == Activity.RESULT_OK) {
            if (intent.getBooleanExtra("Storierak.SUCCESS", false)) {
                mListener.onBookPurchaseRequested(book);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The exception is swallowed, so a host that does not implement BookPreviewListener
            // leaves mListener null.
            mListener = (BookPreviewListener) activity;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int bookId = 0;
        if (getArguments() != null) {
            bookId = getArguments().getInt("ID");
        }
        context = getActivity();

        // Replaces the book given to newInstance. Without arguments, the lookup uses ID 0.
        book = BookLibrary.getInstance().findBook(bookId, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_preview, container,
                false);

        tv_age = (TextView) view.findViewById(R.id.tv_age);
        tv_ageH = (TextView) view.findViewById(R.id.tv_ageH);
        tv_games = (TextView) view.findViewById(R.id.tv_games);
        tv_gamesH = (TextView) view.findViewById(R.id.tv_gamesH);
        tv_read = (TextView) view.findViewById(R.id.tv_read);
        tv_readH = (TextView) view.findViewById(R.id.tv_readH);
        tv_pages = (TextView) view.findViewById(R.id.tv_pages);
        tv_pagesH = (TextView) view.findViewById(R.id.tv_pagesH);
        tv_writer = (TextView) view.findViewById(R.id.tv_writer);
        tv_writerH = (TextView) view.findViewById(R.id.tv_writerH);
        tv_illus = (TextView) view.findViewById(R.id.tv_illestrator);
        tv_illusH = (TextView) view.findViewById(R.id.tv_illestratorH);
        tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        tv_price = (TextView) view.findViewById(R.id.tv_price);

        previewBIV = (BookImageViewSimple) view.findViewById(R.id.previewBIV);
        bookPreviewBackgroundRL = (RelativeLayout) view.findViewById(R.id.bookPreviewBackgroundRL);
        bookPreviewRL = (RelativeLayout) view.findViewById(R.id.bookPreviewRL);
        buyIB = (ImageButton) view.findViewById(R.id.buyIB);

        tv_age.setText(book.ageGroup);//Ages;
        tv_games.setText(book.hasEducationalGames ? "Pret" : "Geen");//Has educational games ? Pret : Geen
        tv_read.setText(book.hasAudio ? "Ja" : "Nee");
        tv_pages.setText(String.valueOf(book.pageCount)); // Page count;
        tv_writer.setText(book.author); // Author
        tv_illus.setText(book.illustrator); // Illustrator
        tv_desc.setText(book.teaser); // Teaser
        // Math.round rounds half up, so a price of 49.5 or 49.99 shows as "R50".
        tv_price.setText("R" + Math.round(book.price)); // Price

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        // Sizes are worked out in density-independent units and multiplied by density again at the
        // end.
        float w = width / displaymetrics.density;
        float h = height / displaymetrics.density;

        float smallest = Math.min(w, h) - 20f;
        float largest = Math.max(w, h) - 20f;


        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bookPreviewBackgroundRL.getLayoutParams();
        if (params != null) {
            params.height = height;
        }

        // Leaves room for 150 on each side plus 20, matching the outer width set below. For
        // example, a 1280x800 px screen at density 1.0 gives smallest 780, largest 1260,
        // imageWidth 940 and imageHeight 780.
        float imageWidth = largest - (2 * 150f) - 20f;
        float imageHeight = smallest;


        // currentPage and lastPage are used as the page's width and height units. A currentPage of
        // 0 makes the image a smallest-by-smallest square.
        if (book.currentPage == 0) {
            imageWidth = smallest;
        } else {
            // Height cap: 600 when the two differ by less than 20% of currentPage, 700 when
            // lastPage is larger, 500 otherwise.
            if (Math.abs(book.currentPage - book.lastPage) < (0.2 * book.currentPage)) { // almost A4
                imageHeight = Math.min(smallest, 600);
            } else {
                if (book.lastPage > book.currentPage) { // Portrait
                    imageHeight = Math.min(smallest, 700);
                } else { // Landscape
                    imageHeight = Math.min(smallest, 500);
                }
            }

            // Continuing the example with currentPage 1024 and lastPage 768: the gap of 256 is not
            // under 204.8 and lastPage is smaller, so the height is 500. Then 500 / 768 times 1024
            // gives a width of about 667, which fits within 940, so imageWidth becomes 667.
            float adjustedRatio = imageHeight / book.lastPage;

            float aspectRatioW = adjustedRatio * book.currentPage;

            if (aspectRatioW > imageWidth) {
                // When the scaled width is too wide, imageWidth is kept and the height shrinks to
                // the same proportions.
                imageHeight = imageWidth / book.currentPage * book.lastPage;
            } else {
                imageWidth = aspectRatioW;
            }
        }


        RelativeLayout.LayoutParams imageLp = (RelativeLayout.LayoutParams) previewBIV.getLayoutParams();

        imageLp.width = (int) (imageWidth * displaymetrics.density);
        imageLp.height = (int) (imageHeight * displaymetrics.density);

        RelativeLayout.LayoutParams outer = (RelativeLayout.LayoutParams) bookPreviewRL.getLayoutParams();

        // The outer panel adds the 320 units reserved earlier; the example gives (666.7 + 320) *
        // 1.0, truncated to 986 px.
        outer.width = (int) ((imageWidth + 150f + 20 + 150f) * displaymetrics.density);
        outer.height = (int) (imageHeight * displaymetrics.density);

        previewBIV.book = book;
        previewBIV.name = book.fileName
                + (BookLibrary.getInstance().isHighDensity ? "Cover@2x.png" : "Cover.png");

        ImageLoader imgLoader = new ImageLoader(context);
        MemoryCache memoryCache = new MemoryCache();

        // On a cache miss, the loader gets a presigned URL built from the cover name and
        // "storycase_books". On a hit, it gets the bare file name.
        if ((memoryCache.get(previewBIV.name)) == null) {
            // Not in the cache

            String url = BookLibrary.getInstance().getPresignedUrl(previewBIV.name, "storycase_books", s3Client).toString();
            imgLoader.displayImage(url, previewBIV);
        } else {
            imgLoader.displayImage(previewBIV.name, previewBIV);
        }

        bookPreviewBackgroundRL.setOnClickListener(new BackClickListener(this));
        buyIB.setOnClickListener(new PurchaseClickListener(this));

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
