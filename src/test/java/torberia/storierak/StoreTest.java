/*
 * Drives the store from StorierakActivity under Robolectric in a 1024x768 landscape mdpi window,
 * against the server started in setUp. openStore registers a profile, seeds the activity's
 * preferences, waits for the five catalogue books and opens the store list. rows, shelves and
 * cover read that list by building every adapter row, including those off screen. buyDrieVarkies
 * and pay go through the preview, the buy button and the checkout activity the app starts for a
 * result, then hand the checkout's result back to the app. The tests check the shelf layout and
 * preview, the email prompt with an unpaid checkout, a paid purchase through to the download
 * service and the shelf, and the cover shadow drawn with native graphics.
 */
package torberia.storierak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torberia.storierak.TestApp.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.connect.checkout.CheckoutIds;
import com.mobile.connect.checkout.dialog.PWConnectCheckoutActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.StandInServer;
import torberia.storierak.Services.BookDownloadService;
import torberia.storierak.rest.ApiClient;
import torberia.storierak.rest.Book;
import torberia.storierak.rest.ProfileStore;
import torberia.storierak.views.BookImageView;
import torberia.storierak.views.BookImageViewSimple;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi") // the README's window
public class StoreTest {
    StandInServer server;
    StorierakActivity activity;
    /**
     * The preferences openStore writes go to this application, and the activity reads them when it
     * is created.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = TestApp.start();
        // Bound in setUp, before openStore creates the activity that later starts the checkout.
        TestApp.bindCheckoutService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A registered user (profile 1, with the email given locally) opens the store. */
    void openStore(String email) throws Exception {
        // The server-side profile is created first; the test relies on it being the profile that
        // the preferences below call user 1.
        ApiClient.registerProfile("Anna", "2012-05-03", "1", null, "anna@example.com", app);
        // commit writes synchronously, so the activity created next already sees user_id and the
        // profile's email; an empty email makes buying ask for one.
        app.getSharedPreferences("StorierakActivity", 0).edit().putString("user_id", "1")
                .putString("profile_PREF", "{\"id\":1,\"email\":\"" + email + "\"}").commit();
        activity = Robolectric.setupActivity(StorierakActivity.class);
        // Five books in the library show that the catalogue reply has been parsed before the store
        // button is tapped.
        await(() -> BookLibrary.getInstance().books.size() == 5);
        activity.findViewById(R.id.shelf_storeB).performClick();
        await(() -> activity.findViewById(R.id.storeLV) != null);
    }

    /** The store's rows as its list makes them (not all fit on the screen at once). */
    List<View> rows() {
        ListView list = (ListView) activity.findViewById(R.id.storeLV);
        List<View> rows = new ArrayList<View>();
        // Position 0 is skipped; from 1 on, each position is a shelf row. A null convertView
        // builds a fresh view for every position, so rows off screen are read too.
        for (int i = 1; i < list.getAdapter().getCount(); i++)
            rows.add(list.getAdapter().getView(i, null, list));
        return rows;
    }

    /** The shelves: each shelf's badge and its books' titles, once their covers are in. */
    List<String> shelves() throws Exception {
        List<String> shelves = new ArrayList<String>();
        for (View row : rows()) {
            // A row reads as its badge, a colon, then each title after a space, e.g. "4 - 7 jaar:
            // Hansie en Grietjie Drie Varkies".
            String shelf = ((TextView) row.findViewById(R.id.shelfTitleTV)).getText() + ":";
            ViewGroup books = (ViewGroup) row.findViewById(R.id.shelfBooksLL);
            for (int j = 0; j < books.getChildCount(); j++) {
                BookImageView cover = (BookImageView) books.getChildAt(j);
                // A title counts only once its cover has a drawable and its progress bar is gone,
                // so the result also shows that every cover loaded.
                await(() -> cover.image.getDrawable() != null && cover.progressBar.getVisibility() == View.GONE);
                shelf += " " + cover.book.title;
            }
            shelves.add(shelf);
        }
        return shelves;
    }

    /**
     * Returns null when no shelf lists the title; the paid test uses that to show a bought book
     * leaves the store.
     */
    BookImageView cover(String title) {
        for (View row : rows()) {
            ViewGroup books = (ViewGroup) row.findViewById(R.id.shelfBooksLL);
            for (int j = 0; j < books.getChildCount(); j++) {
                if (((BookImageView) books.getChildAt(j)).book.title.equals(title))
                    return (BookImageView) books.getChildAt(j);
            }
        }
        return null;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens Drie Varkies, waits for its cover and taps the buy button. */
    void buyDrieVarkies() throws Exception {
        cover("Drie Varkies").performClick();
        await(() -> activity.findViewById(R.id.buyIB) != null);
        BookImageViewSimple preview = (BookImageViewSimple) activity.findViewById(R.id.previewBIV);
        // The buy button is tapped only after the preview's image has loaded.
        await(() -> preview.imageView.getDrawable() != null);
        activity.findViewById(R.id.buyIB).performClick();
        // Lets the buy tap's posted work run: either the email dialog or the start of the
        // checkout.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pays with a card in the checkout the app started and hands its result back to the app. */
    void pay() throws Exception {
        // Removes the intent the app started for a result; the same intent is kept to deliver the
        // result back in receiveResult below.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PWConnectCheckoutActivity.class.getName(), started.intent.getComponent().getClassName());
        // Built from the app's own intent, so the checkout shows the amount and details the app
        // passed in.
        Activity checkout = Robolectric.buildActivity(PWConnectCheckoutActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drie Varkies' price, in rand
        assertTrue(((TextView) checkout.findViewById(CheckoutIds.connect_checkout_template_header_amount))
                .getText().toString().matches("ZAR.*19\\.99"));
        ((ListView) checkout.findViewById(CheckoutIds.connect_checkout_choose_payment_list)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        String[] card = {"Jan Smit", "4111111111111111", "03", "2030", "123"};
        int[] fields = {CheckoutIds.connect_checkout_insert_cc_payment_data_name,
                CheckoutIds.connect_checkout_insert_cc_payment_data_ccnumber,
                CheckoutIds.connect_checkout_insert_cc_payment_data_expiry_month,
                CheckoutIds.connect_checkout_insert_cc_payment_data_expiry_year,
                CheckoutIds.connect_checkout_insert_cc_payment_data_cvv};
        // card[i] goes into fields[i]: name, number, expiry month, expiry year, then the security
        // code.
        for (int i = 0; i < fields.length; i++)
            ((TextView) checkout.findViewById(fields[i])).setText(card[i]);
        checkout.findViewById(CheckoutIds.connect_checkout_insert_cc_payment_data_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Remembered so that a new dialog can be told apart by identity once the review button is
        // tapped.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        checkout.findViewById(CheckoutIds.connect_checkout_review_cc_payment_data_button).performClick();
        // The gateway's answer: the checkout finishes, or shows its failure screen first.
        await(() -> checkout.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != before);
        // On the failure path the dialog's positive button dismisses it, after which the checkout
        // finishes, as asserted below.
        if (!checkout.isFinishing())
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checkout.isFinishing());
        // Delivers the checkout's result code and data to the app's activity as the answer to the
        // started intent.
        shadowOf(activity).receiveResult(started.intent, shadowOf(checkout).getResultCode(),
                shadowOf(checkout).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storeShowsShelvesByBadgeWithCoversAndABookOpensItsPreview() throws Exception {
        openStore("anna@example.com");
        List<String> expected = new ArrayList<String>();
        // Shelves come in badge order, and within a shelf books come in list order.
        expected.add("2 - 4 jaar: O Hond Sisi");
        expected.add("4 - 7 jaar: Hansie en Grietjie Drie Varkies");
        expected.add("5 - 8 jaar: Rooikappie");
        assertEquals(expected, shelves());

        cover("Rooikappie").performClick();
        await(() -> activity.findViewById(R.id.buyIB) != null);
        BookImageViewSimple preview = (BookImageViewSimple) activity.findViewById(R.id.previewBIV);
        await(() -> preview.imageView.getDrawable() != null);
        assertEquals("R25", text(R.id.tv_price));
        assertTrue("the buy button shows whole", TestApp.onScreen(activity.findViewById(R.id.buyIB)).bottom
                <= activity.getWindow().getDecorView().getHeight());
        assertEquals("5", text(R.id.tv_pages));
        assertEquals("Gebroeders Grimm", text(R.id.tv_writer));
        assertEquals("5 - 8 jaar", text(R.id.tv_age));
        // The catalogue's keys fill the book's fields of the same names.
        Book book = BookLibrary.getInstance().findBook(9, null);
        assertEquals("Gebroeders Grimm", book.author);
        assertEquals("Prenteboek", book.type);
        assertTrue(book.hasAudio);
        // The shelf's cover (48 x 64) sizes the preview as a portrait page.
        assertEquals(48f / 64, (float) preview.getLayoutParams().width / preview.getLayoutParams().height, 0.01);

        // Tapping the dimmed background closes the preview, so its buy button leaves the view
        // tree.
        activity.findViewById(R.id.bookPreviewBackgroundRL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.buyIB));
    }

    @Test
    public void buyingAsksForTheEmailAndAnUnpaidCheckoutBuysNothing() throws Exception {
        // An empty stored email makes the buy tap open a dialog that asks for one.
        openStore("");
        buyDrieVarkies();
        AlertDialog emailDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(emailDialog).getView()).setText("anna@example.com");
        emailDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The checkout starts only after the email is accepted, and by then it is stored in the
        // profile.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals("anna@example.com", ProfileStore.loadProfile(activity).getEmail());

        pay();
        // The server has not been set to paid, so the payment fails: a failure toast, no purchase,
        // the preview still open and no download started.
        assertEquals(activity.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(BookLibrary.getInstance().purchasedBookIds.contains(14));
        assertNotNull(activity.findViewById(R.id.buyIB));
        assertTrue(BookLibrary.getInstance().downloadingBookIds.isEmpty());
    }

    @Test
    public void aPaidBookIsBoughtDownloadedAndShelved() throws Exception {
        // Makes the server's gateway approve the payment.
        server.setPaid(true);
        openStore("anna@example.com");
        // Waits until every cover has loaded before the purchase begins.
        shelves();
        buyDrieVarkies();
        pay();
        assertTrue(BookLibrary.getInstance().purchasedBookIds.contains(14));
        // After a paid purchase, the preview closes and the book no longer appears in the store.
        assertNull(activity.findViewById(R.id.buyIB));
        assertNull(cover("Drie Varkies"));

        Intent started = shadowOf(app).getNextStartedService();
        // The application may have started other services first; they are skipped until the
        // download service's intent is found.
        while (!started.getComponent().getClassName().equals(BookDownloadService.class.getName()))
            started = shadowOf(app).getNextStartedService();
        ServiceController<BookDownloadService> service = Robolectric.buildService(BookDownloadService.class, started)
                .create().startCommand(0, 1);
        await(() -> BookLibrary.getInstance().downloadedBookIds.contains(14));
        // The service's worker thread marks the book done a moment after it is shelved; the ticker
        // on the main looper broadcasts that on its next run.
        await(() -> {
            // Each poll runs one more second of the main looper, then reads the latest broadcast
            // until it carries the done flag.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            return sent.get(sent.size() - 1).getBooleanExtra(BookDownloadService.progressDoneKey, false);
        });
        service.destroy();

        Intent progress = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        // The final broadcast reports 100 together with the done flag.
        assertEquals(100, progress.getIntExtra("torberia.storierak.DOWNLOAD_PROGRESS", 0));
        assertTrue(progress.getBooleanExtra(BookDownloadService.progressDoneKey, false));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the completion notification is left once the download is done.
        assertNull(shadowOf(notifications).getNotification(325794154));
        Notification done = shadowOf(notifications).getNotification(321974154);
        assertEquals("Drie Varkies klaar geskep", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The grid's first item is the bought book's title, so the book is on the shelf.
        assertEquals("Drie Varkies", ((GridView) activity.findViewById(R.id.shelfGV)).getAdapter().getItem(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the shadow as a device does
    public void aShelfCoverCastsAShadow() throws Exception {
        // Under native graphics the cover bitmap is really drawn, shadow included.
        openStore("anna@example.com");
        BookImageView cover = cover("O Hond");
        await(() -> cover.image.getDrawable() != null && cover.progressBar.getVisibility() == View.GONE);
        Bitmap shown = ((BitmapDrawable) cover.image.getDrawable()).getBitmap();
        // The cover is 48 x 64; the shadow lies round it.
        assertTrue(shown.getWidth() > 48 && shown.getHeight() > 64);
    }
}
