/*
 * Shows the downloaded books in a grid and hosts the store, preview, settings and registration
 * fragments in one container above it. Two receivers keep it current. The local one reacts to
 * recommendations, push messages and the catalogue answer, and the system one reacts to download
 * progress. A purchase runs from onBookPurchaseRequested through the checkout activity to
 * onActivityResult, and purchaseBookId links the two across a re-creation. onCreate must set up
 * the library before super.onCreate, and it must set up the API before any request is sent.
 */
package torberia.storierak;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mobile.connect.checkout.dialog.PWConnectCheckoutActivity;
import com.mobile.connect.checkout.meta.PWConnectCheckoutPaymentMethod;
import com.mobile.connect.checkout.meta.PWConnectCheckoutSettings;
import com.mobile.connect.payment.PWCurrency;

import java.io.IOException;
import java.util.ArrayList;

import torberia.storierak.Services.BookDownloadService;
import torberia.storierak.fragments.RegistrationFragment;
import torberia.storierak.fragments.RegistrationListener;
import torberia.storierak.rest.Book;
import torberia.storierak.settings.SettingsFragment;
import torberia.storierak.settings.SettingsListener;

/**
 * The launcher: the shelf of downloaded books, with the store, preview, settings and, on a first
 * run, registration shown over it. It hosts every fragment whose listener it implements.
 */
public class StorierakActivity extends Activity implements StoreListener, BookPreviewListener,
        SettingsListener, RegistrationListener {
    private static final String LOGTAG = StorierakActivity.class.getSimpleName();
    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * The request code for the checkout; onActivityResult ignores results under any other code.
     */
    private static final int PURCHASE_REQUEST = 1;
    /**
     * The book being paid for, kept across a re-creation while the checkout is open.
     */
    private int purchaseBookId;
    /**
     * Kept in the same order as the grid's titles, so a grid position indexes straight into it.
     */
    private ArrayList<Book> shelfBooks;
    private GridView shelfGV;
    private TextView progressTV;

    /**
     * Local broadcasts: a recommendation chosen in BookActivity, a push message while the app is
     * open, and the catalogue request's outcome.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ShowBookRecommendation")) {
                // No book has id -1, so the book is found by its file name.
                Book book = BookLibrary.getInstance().findBook(-1, intent.getStringExtra("RecommendationFilename"));
                if (book != null)
                    onBookSelected(book);
            } else if (intent.getAction().equals("PushNotificationReceived")) {
                showMessage(intent.getStringExtra("PushMessage"));
            } else if ("StoreBooks".equals(intent.getStringExtra("RequestName"))) {
                showShelf();
                FragmentManager fm = getFragmentManager();
                Fragment store = fm.findFragmentByTag(StoreFragment.TAG);
                // The store builds its shelves with its view; a new view would cover an open preview.
                // Detach and attach run apart, as one transaction may cancel them out.
                if (store != null && fm.findFragmentByTag(BookPreviewFragment.TAG) == null) {
                    fm.beginTransaction().detach(store).commitAllowingStateLoss();
                    fm.executePendingTransactions();
                    fm.beginTransaction().attach(store).commitAllowingStateLoss();
                }
                // With the catalogue now loaded, purchased books can be found by id and queued for
                // download.
                showDownloadProgressIfNeeded();
            }
        }
    };

    /**
     * BookDownloadService's progress every second, and its end.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(BookDownloadService.progressDoneKey, false)) {
                progressTV.setVisibility(View.GONE);
                showShelf();
            } else {
                // The progress text is formatted from the info string and the progress int, which
                // falls back to 0 when the extra is missing.
                progressTV.setText(getString(R.string.shelf_progress,
                        intent.getStringExtra("torberia.storierak.DOWNLOAD_PROGRESS_INFO"),
                        intent.getIntExtra("torberia.storierak.DOWNLOAD_PROGRESS", 0)));
                progressTV.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, which re-creates fragments that look books up in the library.
        BookLibrary.getInstance().initialize(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storierak);
        // The copy of the id that ProfileStore writes and the settings Reset clears.
        String userId = getPreferences(MODE_PRIVATE).getString("user_id", null);
        // Before registration userId is null; onRegistered initializes the API again with the new
        // id.
        StoryCaseApi.getInstance().initialize(this, userId);

        shelfGV = (GridView) findViewById(R.id.shelfGV);
        progressTV = (TextView) findViewById(R.id.shelf_progressTV);
        shelfGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(StorierakActivity.this, BookActivity.class);
                intent.putExtra("BOOK_ID", shelfBooks.get(position).bookId);
                startActivity(intent);
            }
        });
        findViewById(R.id.shelf_storeB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(StoreFragment.newInstance(), StoreFragment.TAG);
            }
        });
        findViewById(R.id.shelf_settingsB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(SettingsFragment.newInstance(), SettingsFragment.TAG);
            }
        });
        // While a fragment shows, taps on its empty parts must not reach the shelf below it.
        ((ViewGroup) findViewById(R.id.shelf_container)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // The container takes clicks only while it has at least one child, so the shelf is
                // usable again once the last fragment is gone.
                parent.setClickable(true);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                parent.setClickable(((ViewGroup) parent).getChildCount() > 0);
            }
        });
        showShelf();

        // Registered for the activity's whole life: BookActivity sends the recommendation after
        // its finish(), before this activity is back in front.
        IntentFilter filter = new IntentFilter("ShowBookRecommendation");
        filter.addAction("PushNotificationReceived");
        filter.addAction("WebServiceSucceeded");
        filter.addAction("WebServiceFailed");
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filter);
        // Registered with the system rather than LocalBroadcastManager, so it hears broadcasts of
        // this action sent through Context.sendBroadcast.
        registerReceiver(downloadReceiver, new IntentFilter("torberia.storierak.bookdownloaddone"));

        // On a re-creation, the fragment manager has already restored any registration fragment,
        // so only the pending purchase id needs to be read back.
        if (savedInstanceState != null) {
            purchaseBookId = savedInstanceState.getInt("PurchaseBookID");
        } else if (userId == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.shelf_container, RegistrationFragment.newInstance(), RegistrationFragment.TAG)
                    .commit();
        }
        // Only a registered user asks for the catalogue and push; a new user gets push and
        // downloads through onRegistered.
        if (userId != null) {
            refreshBooks();
            registerPush();
        }

        // Opened from a push notification.
        String pushMessage = getIntent().getStringExtra("PushMessage");
        if (pushMessage != null)
            showMessage(pushMessage);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a checkout result that arrives after a re-creation still finds
        // its book.
        outState.putInt("PurchaseBookID", purchaseBookId);
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate, each through the same manager it was
        // registered with.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    /**
     * Asks for the catalogue; the answer arrives as "WebServiceSucceeded". May be called from any
     * thread.
     */
    public void refreshBooks() {
        // The request queues in StoryCaseApi may only be touched on the main thread, so the call
        // is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StoryCaseApi.getInstance().requestStoreBooks();
            }
        });
    }

    /**
     * Starts the download of every purchased book of the catalogue that is neither downloaded nor
     * downloading; the service's progress then shows above the shelf.
     */
    public void showDownloadProgressIfNeeded() {
        BookLibrary library = BookLibrary.getInstance();
        // The loop runs over a copy, so a change to purchasedBookIds while it runs cannot disturb
        // it.
        for (Integer bookId : new ArrayList<Integer>(library.purchasedBookIds)) {
            // A book missing from the catalogue is skipped for now; the "StoreBooks" answer calls
            // this again once the catalogue is loaded.
            if (!library.downloadedBookIds.contains(bookId) && !library.downloadingBookIds.contains(bookId)
                    && library.findBook(bookId, null) != null)
                BookDownloadService.enqueue(this, bookId, this);
        }
    }

    private void showShelf() {
        shelfBooks = BookLibrary.getInstance().getAvailableDownloadedBooks();
        ArrayList<String> titles = new ArrayList<String>();
        for (Book book : shelfBooks)
            titles.add(book.title);
        shelfGV.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    /**
     * Shows the fragment over what is showing, on the back stack. State loss is allowed because a
     * recommendation may arrive while this activity is stopped.
     */
    private void showFragment(Fragment fragment, String tag) {
        // The fragment is added rather than replacing anything, so the fragment below keeps its
        // state and shows again when this entry is popped.
        getFragmentManager().beginTransaction().add(R.id.shelf_container, fragment, tag)
                .addToBackStack(tag).commitAllowingStateLoss();
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Registers with GCM off the main thread and stores the token in the profile.
     */
    private void registerPush() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(getApplicationContext()).register(GCM_SENDER_ID);
                } catch (IOException e) {
                    Log.d(LOGTAG, "GCM registration failed: " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String token) {
                // A failed registration has already been logged and returns null, so no token is
                // sent.
                if (token != null)
                    StoryCaseApi.getInstance().sendPushToken(token);
            }
        }.execute();
    }

    @Override
    public void onBookSelected(Book book) {
        showFragment(BookPreviewFragment.newInstance(book), BookPreviewFragment.TAG);
    }

    @Override
    public void onBookPurchaseRequested(Book book) {
        // The id is remembered because the checkout reports back only with a result code.
        purchaseBookId = book.bookId;
        Intent i = new Intent(this, PWConnectCheckoutActivity.class);
        // The checkout charges the book's price in rand and offers every payment method the
        // checkout library defines.
        i.putExtra(PWConnectCheckoutActivity.CONNECT_CHECKOUT_SETTINGS, new PWConnectCheckoutSettings()
                .setAmount(book.price).setCurrency(PWCurrency.SOUTH_AFRICAN_RAND)
                .setPaymentMethods(PWConnectCheckoutPaymentMethod.values()));
        startActivityForResult(i, PURCHASE_REQUEST);
    }

    /**
     * Only a paid checkout (RESULT_OK) buys the book: it joins the purchases, leaves the store,
     * the preview closes and the download starts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST)
            return;
        if (resultCode == RESULT_OK) {
            // The book is looked up by id alone; a null file name leaves only the id to match.
            Book book = BookLibrary.getInstance().findBook(purchaseBookId, null);
            BookLibrary.getInstance().purchasedBookIds.add(book.bookId);
            // The purchase list is saved under "PurchasedBookIDs" before the download starts.
            BookLibrary.getInstance().saveBookList("PurchasedBookIDs");
            StoreFragment store = (StoreFragment) getFragmentManager().findFragmentByTag(StoreFragment.TAG);
            if (store != null)
                store.removeBook(book);
            // Pops the preview's back stack entry and every entry above it, so the store shows
            // again.
            getFragmentManager().popBackStack(BookPreviewFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            BookDownloadService.enqueue(this, book.bookId, this);
        } else {
            // Any result other than RESULT_OK, a cancel included, only shows the failure toast.
            Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRegistered(String userId) {
        // Must come before registerPush, because sendPushToken builds its URL from the user id
        // stored here.
        StoryCaseApi.getInstance().initialize(this, userId);
        Fragment registration = getFragmentManager().findFragmentByTag(RegistrationFragment.TAG);
        // The registration fragment was added without the back stack, so it is removed directly
        // and not popped.
        if (registration != null)
            getFragmentManager().beginTransaction().remove(registration).commitAllowingStateLoss();
        showShelf();
        registerPush();
        showDownloadProgressIfNeeded();
    }

    @Override
    public void onSettingsClosed(Boolean isDownload) {
        // isDownload is not used; closing settings always pops the latest back stack entry.
        getFragmentManager().popBackStack();
    }

    /**
     * Registration's own steps go back first, then the back stack, then the app closes.
     */
    @Override
    public void onBackPressed() {
        RegistrationFragment registration = (RegistrationFragment) getFragmentManager()
                .findFragmentByTag(RegistrationFragment.TAG);
        // goBack returns true when it took a step back within registration; then the back press
        // stops here.
        if (registration != null && registration.goBack())
            return;
        if (getFragmentManager().getBackStackEntryCount() > 0)
            getFragmentManager().popBackStack();
        else
            finish();
    }
}
