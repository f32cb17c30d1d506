package torberia.storierak.settings;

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
import android.view.View;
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
import torberia.storierak.fragments.RegistrationFragment;
import torberia.storierak.rest.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    StandInServer server;
    StorierakActivity activity;

    /** A registered user opens the settings from the shelf. */
    @Before
    public void setUp() {
        server = TestApp.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("StorierakActivity", 0).edit().putString("user_id", "1").commit();
        activity = Robolectric.setupActivity(StorierakActivity.class);
        click(R.id.shelf_settingsB);
        assertNotNull(activity.getFragmentManager().findFragmentByTag(SettingsFragment.TAG));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps a control and returns the address of the app it opens. */
    String opened(int id) {
        click(id);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return intent.getDataString();
    }

    @Test
    public void controlsOpenMailWebAndFacebookAndTheGreyAreaCloses() {
        assertEquals("mailto:contact@publisher.example", opened(R.id.btn_kontak));
        assertEquals("mailto:contact@publisher.example", opened(R.id.btn_nuusbrief));
        assertEquals("http://www.publisher.example/stories", opened(R.id.btn_webwerf));
        assertTrue(opened(R.id.btn_facebook).contains("facebook.com/Storierak"));
        assertEquals("http://www.developer.example", opened(R.id.tv_kruran));
        click(R.id.rl_grey_area);
        assertNull(activity.getFragmentManager().findFragmentByTag(SettingsFragment.TAG));
    }

    @Test
    public void questionsAndTermsOpenAndClose() {
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentByTag(SettingsFragment.TAG);
        int[][] pages = {{R.id.btn_vrae, R.id.sv_vrae, R.id.ib_1back}, {R.id.btn_terme, R.id.sv_terme, R.id.ib_back}};
        for (int[] page : pages) {
            click(page[0]);
            assertEquals(1, settings.flipper.getDisplayedChild());
            assertEquals(View.VISIBLE, activity.findViewById(page[1]).getVisibility());
            click(page[2]);
            assertEquals(0, settings.flipper.getDisplayedChild());
        }
    }

    @Test
    public void resetLeadsToRegistrationOnTheNextStart() {
        click(R.id.btnReset);
        activity = Robolectric.setupActivity(StorierakActivity.class);
        assertNotNull(activity.getFragmentManager().findFragmentByTag(RegistrationFragment.TAG));
    }

    /** Types into the restore dialog and presses OK. */
    void restore(String entered) {
        click(R.id.btn_restore_purchases);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(entered);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void restoresThePurchasesOfTheEmailWithThePinItWasSent() throws Exception {
        String email = "oupa@example.com";
        ApiClient.registerProfile("Piet", "2011-02-03", "1", "5", email, activity);
        restore(email);
        await(() -> message().startsWith("Ons het sopas"));
        String pin = server.pinFor(email);
        assertNotNull(pin);

        restore(pin + "9");
        await(() -> message().startsWith("Geen vorige aankope"));
        assertFalse(BookLibrary.getInstance().purchasedBookIds.contains(5));

        restore(pin);
        await(() -> BookLibrary.getInstance().purchasedBookIds.contains(5));
        assertNull(activity.getFragmentManager().findFragmentByTag(SettingsFragment.TAG));
        await(() -> {
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            return service != null && service.getIntExtra("torberia.storierak.Services.extra.BOOK_ID", 0) == 5;
        });
    }
}
