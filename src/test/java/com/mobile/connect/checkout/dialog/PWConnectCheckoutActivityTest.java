/*
 * Drives PWConnectCheckoutActivity under Robolectric, from the payment method list through data
 * entry and review to the gateway's answer. setUp starts the server and calls pointAppAtMe and
 * TestApp.bindCheckoutService before building the activity. It then runs the main looper so the
 * first screen is in place. The helpers find views by CheckoutIds and idle the looper after each
 * tap or choice, and awaitOutcome polls until a failure dialog appears or the activity finishes.
 * Without setPaid(true) the tests expect refusals; with it, a card payment returns RESULT_OK.
 */
package com.mobile.connect.checkout.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.connect.checkout.CheckoutIds;
import com.mobile.connect.checkout.meta.PWConnectCheckoutPaymentMethod;
import com.mobile.connect.checkout.meta.PWConnectCheckoutSettings;
import com.mobile.connect.error.PWError;
import com.mobile.connect.payment.PWCurrency;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import torberia.storierak.TestApp;

@RunWith(RobolectricTestRunner.class)
public class PWConnectCheckoutActivityTest {

    private StandInServer server;
    private ActivityController<PWConnectCheckoutActivity> checkout;
    private PWConnectCheckoutActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointAppAtMe();
        Application app = RuntimeEnvironment.getApplication();
        TestApp.bindCheckoutService();
        // as the shelf asks for a book of 19.99; the extra arrives parcelled
        Parcel parcel = Parcel.obtain();
        // Writing the settings to a Parcel and reading them back through CREATOR puts a
        // round-tripped copy into the intent. The activity therefore works from what the
        // Parcelable code restores.
        new PWConnectCheckoutSettings().setAmount(19.99f).setCurrency(PWCurrency.SOUTH_AFRICAN_RAND)
                .setPaymentMethods(PWConnectCheckoutPaymentMethod.values()).writeToParcel(parcel, 0);
        // Rewinds the parcel; without this, createFromParcel would start reading after the written
        // data.
        parcel.setDataPosition(0);
        Intent intent = new Intent(app, PWConnectCheckoutActivity.class).putExtra(
                PWConnectCheckoutActivity.CONNECT_CHECKOUT_SETTINGS, PWConnectCheckoutSettings.CREATOR.createFromParcel(parcel));
        // setup() runs create, start, resume and visible; the idle that follows runs what the
        // activity posted meanwhile.
        checkout = Robolectric.buildActivity(PWConnectCheckoutActivity.class, intent).setup();
        activity = checkout.get();
        idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void choose(PWConnectCheckoutPaymentMethod method) {
        ListView list = (ListView) activity.findViewById(CheckoutIds.connect_checkout_choose_payment_list);
        // Position and id are both the enum ordinal, so the list is expected to hold the methods
        // in their declaration order.
        list.performItemClick(null, method.ordinal(), method.ordinal());
        idle();
    }

    private void enterCard(String holder, String number) {
        type(CheckoutIds.connect_checkout_insert_cc_payment_data_name, holder);
        type(CheckoutIds.connect_checkout_insert_cc_payment_data_ccnumber, number);
        type(CheckoutIds.connect_checkout_insert_cc_payment_data_expiry_month, "03");
        type(CheckoutIds.connect_checkout_insert_cc_payment_data_expiry_year, "2030");
        type(CheckoutIds.connect_checkout_insert_cc_payment_data_cvv, "123");
        tap(CheckoutIds.connect_checkout_insert_cc_payment_data_button);
    }

    /** Waits for the gateway's answer: the failure screen, or the checkout finishing. */
    private AlertDialog awaitOutcome() throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds of real time, idling the main looper each round
        // so that results posted back from the gateway call run. It returns null when the activity
        // finishes without showing a dialog.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (ShadowAlertDialog.getLatestAlertDialog() != null || activity.isFinishing()) {
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        }
        throw new AssertionError("no answer from the gateway");
    }

    /** The failure screen shows the gateway's refusal; closing it ends the checkout as cancelled. */
    private void assertRefused() throws InterruptedException {
        AlertDialog failure = awaitOutcome();
        String message = shadowOf(failure).getMessage().toString();
        // The message must be a dotted return code, a colon and a space, then any text, such as
        // "800.100.151: Card declined!". After the positive button is pressed, that same text must
        // come back under CONNECT_CHECKOUT_RESULT_ERROR.
        assertTrue(message, message.matches("[\\d.]+: .*"));
        failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(message, shadowOf(activity).getResultIntent()
                .getStringExtra(PWConnectCheckoutActivity.CONNECT_CHECKOUT_RESULT_ERROR));
    }

    @Test
    public void checkoutOpensWithThePriceAndThePaymentMethods() {
        // The header shows the currency code and the amount from the parcelled settings, and the
        // list holds one entry per payment method.
        assertEquals("ZAR 19.99", text(CheckoutIds.connect_checkout_template_header_amount));
        ListView list = (ListView) activity.findViewById(CheckoutIds.connect_checkout_choose_payment_list);
        assertEquals(PWConnectCheckoutPaymentMethod.values().length, list.getAdapter().getCount());
    }

    @Test
    public void rotatedCheckoutStillOffersThePaymentMethods() {
        // recreate() builds a new activity instance, as a rotation does, so the field is replaced
        // before the next choice.
        activity = checkout.recreate().get();
        idle();
        choose(PWConnectCheckoutPaymentMethod.VISA);
        assertNotNull(activity.findViewById(CheckoutIds.connect_checkout_insert_cc_payment_data_button));
    }

    @Test
    public void cardWithoutHolderOrFailingTheLuhnCheckIsRefused() {
        choose(PWConnectCheckoutPaymentMethod.VISA);
        // An empty holder is refused with a toast, and a number failing the Luhn check is reported
        // in the footer. In both cases the entry screen's button is still there.
        enterCard("", "4111111111111111");
        assertEquals(PWError.emptyAccountHolder().getMessage(), ShadowToast.getTextOfLatestToast());
        enterCard("Jan Smit", "4111111111111112");
        assertEquals(PWError.invalidAccountNumber().getMessage(),
                text(CheckoutIds.connect_checkout_template_footer_text));
        assertNotNull(activity.findViewById(CheckoutIds.connect_checkout_insert_cc_payment_data_button));
    }

    @Test
    public void cardIsReviewedThenRefusedByTheGateway() throws Exception {
        choose(PWConnectCheckoutPaymentMethod.VISA);
        enterCard("Jan Smit", "4111-1111-1111-1111");
        // The review masks the number as typed, dashes included, down to "*-1111", and shows the
        // expiry as month/year.
        assertEquals("*-1111", text(CheckoutIds.connect_checkout_review_cc_payment_data_ccnumber));
        assertEquals("03/2030", text(CheckoutIds.connect_checkout_review_cc_payment_data_expiry));
        tap(CheckoutIds.connect_checkout_review_cc_payment_data_button);
        assertRefused();
    }

    @Test
    public void directDebitIsReviewedThenRefusedByTheGateway() throws Exception {
        choose(PWConnectCheckoutPaymentMethod.DIRECT_DEBIT);
        // The country is shown fixed rather than entered.
        assertEquals("ZA", text(CheckoutIds.connect_checkout_insert_dd_payment_data_country_fixed));
        type(CheckoutIds.connect_checkout_insert_dd_payment_data_name, "Jan Smit");
        type(CheckoutIds.connect_checkout_insert_dd_payment_data_account, "62-0012-3456");
        type(CheckoutIds.connect_checkout_insert_dd_payment_data_bank, "250655");
        tap(CheckoutIds.connect_checkout_insert_dd_payment_data_button);
        // The account number, entered with dashes, is reviewed as an asterisk followed by its last
        // four digits.
        assertEquals("*3456", text(CheckoutIds.connect_checkout_review_dd_payment_data_account));
        tap(CheckoutIds.connect_checkout_review_dd_payment_data_button);
        assertRefused();
    }

    @Test
    public void cardPaymentTheGatewayAcceptsReturnsItsTransaction() throws Exception {
        // With the server accepting, the outcome is the activity finishing rather than a dialog.
        server.setPaid(true);
        choose(PWConnectCheckoutPaymentMethod.MASTERCARD);
        enterCard("Jan Smit", "5555555555554444");
        tap(CheckoutIds.connect_checkout_review_cc_payment_data_button);
        // Waits until the activity finishes; the result code and the transaction extra are then
        // read from its shadow.
        awaitOutcome();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent()
                .getStringExtra(PWConnectCheckoutActivity.CONNECT_CHECKOUT_RESULT_TRANSACTION));
    }
}
