/*
 * Drives StorierakActivity's first-run registration against StandInServer. setUp resets the app
 * and starts the server, and start launches the activity and takes its RegistrationFragment.
 * register fills the four pages with clicks, each followed by idling the main looper, so page()
 * reads the flipper after each change has applied. The tests cover a successful registration and a
 * repeated email, a missing birth date, and back navigation, including skipping the book-choice
 * page.
 */
package torberia.storierak.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torberia.storierak.TestApp.await;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;
import torberia.storierak.BookLibrary;
import torberia.storierak.R;
import torberia.storierak.StorierakActivity;
import torberia.storierak.TestApp;

/**
 * Each test gets a fresh Robolectric application, but the app's singletons carry over, so every
 * test starts through TestApp.start.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    StandInServer server;
    StorierakActivity activity;
    /**
     * start reassigns this, so after a second start the helpers act on the new fragment.
     */
    RegistrationFragment fragment;

    @Before
    public void setUp() {
        server = TestApp.start();
        start();
    }

    @After
    public void tearDown() {
        // The server is stopped after every test, including one that fails.
        server.stop();
    }

    /** Starts the app as on a first run: registration shows over the shelf. */
    void start() {
        activity = Robolectric.setupActivity(StorierakActivity.class);
        // The tag lookup returns null when registration is not shown, for example when a user_id
        // is already stored.
        fragment = (RegistrationFragment) activity.getFragmentManager().findFragmentByTag(RegistrationFragment.TAG);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted, such as fragment transactions and page flips,
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    int page() {
        // The flipper's child index starts at 0; adding 1 gives the page numbers 1 to 4 that the
        // assertions use.
        return fragment.pageFlipper.getDisplayedChild() + 1;
    }

    static String message() {
        // This returns the most recent alert dialog of the test, or null when none has been shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Walks the pages as a user does, choosing Sisi, and taps Voltooi. */
    void register(String email, boolean pickDate) {
        ((EditText) activity.findViewById(R.id.et_naam)).setText("Anna");
        // updateDate takes a 0-based month, so 4 is May. The assertion checks only that the year
        // appears in the field.
        if (pickDate) {
            click(R.id.et_geboortedatum);
            fragment.datePickerDialog.getDatePicker().updateDate(2012, 4, 3);
            fragment.datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(((EditText) activity.findViewById(R.id.et_geboortedatum)).getText().toString().contains("2012"));
        }
        // Choosing on page 1 does not move the flipper; only volgende does.
        click(R.id.ib_vroulik);
        assertEquals(1, page());
        click(R.id.btn_volgende);
        assertEquals(2, page());
        // Tapping a book on page 2 moves straight to page 3.
        click(R.id.rl_sisi);
        assertEquals(3, page());
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        // Page 4 shows immediately after the tap; the server's answer is then awaited by each
        // test.
        click(R.id.btn_voltooi);
        assertEquals(4, page());
    }

    @Test
    public void registersAndDownloadsTheChosenBookButNotTheSameEmailTwice() throws Exception {
        register("anna@example.com", true);
        // Removing the fragment marks success. The server answers on another thread, so this
        // polls.
        await(() -> activity.getFragmentManager().findFragmentByTag(RegistrationFragment.TAG) == null);
        assertNotNull(activity.getPreferences(0).getString("user_id", null));
        // 7 is the id the assertion expects for the book tapped on page 2.
        assertTrue(BookLibrary.getInstance().purchasedBookIds.contains(7));
        await(() -> {
            // peek leaves the intent queued. getIntExtra defaults to 0, so an intent without a
            // book id never matches.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            return service != null && service.getIntExtra("torberia.storierak.Services.extra.BOOK_ID", 0) == 7;
        });

        // The same email on a fresh install
        activity.getPreferences(0).edit().clear().commit();
        // With preferences cleared, start shows registration again. The same server instance still
        // holds the first registration.
        start();
        register("anna@example.com", true);
        await(() -> activity.getString(R.string.duplicate_email).equals(message()));
        // After a duplicate no user_id is stored.
        assertNull(activity.getPreferences(0).getString("user_id", null));
    }

    @Test
    public void withoutBirthDateShowsTheErrorAndContinueLeadsBackToTheEmail() throws Exception {
        // With pickDate false the birth-date field stays empty.
        register("ben@example.com", false);
        await(() -> activity.getString(R.string.registration_error).equals(message()));
        // Closing the error dialog leaves the registration fragment in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(activity.getFragmentManager().findFragmentByTag(RegistrationFragment.TAG));
        // On page 4 goBack returns true but stays on page 4; gaan_voort then leads to page 3, the
        // email page.
        assertTrue(fragment.goBack());
        assertEquals(4, page());
        click(R.id.btn_gaan_voort);
        assertEquals(3, page());
    }

    @Test
    public void backGoesToThePreviousPageAndSkipsTheFreeBookWithBundledAudio() {
        // volgende moves to page 2 even though no choice was made on page 1.
        click(R.id.btn_volgende);
        click(R.id.rl_o_hond);
        // The chosen book is kept as the string "5".
        assertEquals("5", fragment.packageId);
        click(R.id.ib_back3);
        assertEquals(2, page());
        click(R.id.ib_back);
        assertEquals(1, page());
        // On page 1 goBack returns false, leaving the back press to its caller.
        assertFalse(fragment.goBack());

        BookLibrary.getInstance().hasOHondAudio = true;
        click(R.id.btn_volgende);
        // With the book's audio bundled, volgende jumps from page 1 straight to page 3.
        assertEquals(3, page());
        activity.onBackPressed();
        // Back from page 3 now lands on page 1, skipping page 2.
        assertEquals(1, page());
        assertFalse(fragment.goBack());
        assertEquals(1, page());
    }
}
