/*
 * Runs a checkout as a chain of screen swaps driven by the listener callbacks. onCreate reads the
 * settings and binds the service. onServiceConnected registers for transaction outcomes, connects
 * and shows the first screen. Each entry step asks the service's payment handler for params and,
 * when that succeeds, shows a review screen. A confirmation then calls pay, which needs params and
 * method already set by the earlier steps. Transaction outcomes arrive off the UI thread and are
 * posted back before the result is set or the activity finishes.
 */
package com.mobile.connect.checkout.dialog;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.connect.Environment;
import com.mobile.connect.async.PaymentUtils;
import com.mobile.connect.checkout.CheckoutAnimations;
import com.mobile.connect.checkout.CheckoutBools;
import com.mobile.connect.checkout.CheckoutIds;
import com.mobile.connect.checkout.CheckoutLayouts;
import com.mobile.connect.checkout.CheckoutStrings;
import com.mobile.connect.checkout.dialog.payment.ChoosePaymentFragment;
import com.mobile.connect.checkout.dialog.payment.ReviewAccountFragment;
import com.mobile.connect.checkout.dialog.payment.TransactionProgressFragment;
import com.mobile.connect.checkout.dialog.payment.card.InsertCardDataFragment;
import com.mobile.connect.checkout.dialog.payment.card.ReviewCardDataFragment;
import com.mobile.connect.checkout.dialog.payment.directdebit.DirectDebitInsertFragment;
import com.mobile.connect.checkout.dialog.payment.directdebit.DirectDebitReviewFragment;
import com.mobile.connect.checkout.meta.PWConnectCheckoutCreateToken;
import com.mobile.connect.checkout.meta.PWConnectCheckoutPaymentMethod;
import com.mobile.connect.checkout.meta.PWConnectCheckoutSettings;
import com.mobile.connect.checkout.meta.PWConnectCheckoutTransactionType;
import com.mobile.connect.error.PWError;
import com.mobile.connect.error.PWException;
import com.mobile.connect.listener.TransactionCallback;
import com.mobile.connect.payment.Account;
import com.mobile.connect.payment.AccountType;
import com.mobile.connect.payment.PWAccount;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.credit.CreditCardParams;
import com.mobile.connect.payment.credit.PWCreditCardType;
import com.mobile.connect.payment.directdebit.DirectDebitAccountParams;
import com.mobile.connect.service.PWConnectInterface;
import com.mobile.connect.service.PWConnectService;
import com.mobile.connect.transaction.Transaction;

/**
 * Hosts the checkout screens for the PWConnectCheckoutSettings in the extra
 * CONNECT_CHECKOUT_SETTINGS: choose a payment method or stored account, enter the card or direct
 * debit data, review it, then pay through PWConnectService. It finishes with RESULT_OK and the
 * order id of the transaction once the gateway accepted the payment. Any other outcome shows the
 * error and finishes with RESULT_CANCELED and the error message; so does the close button.
 */
public class PWConnectCheckoutActivity extends FragmentActivity implements CheckoutPaymentListener,
        TransactionCallback, ServiceConnection, View.OnClickListener {

    /**
     * Intent extra holding the PWConnectCheckoutSettings parcelable. onCreate uses it without a
     * null check, so the caller must supply it.
     */
    public static final String CONNECT_CHECKOUT_SETTINGS = "CONNECT_CHECKOUT_SETTINGS";

    /**
     * Result extra: the order id of the paid transaction.
     */
    public static final String CONNECT_CHECKOUT_RESULT_TRANSACTION = "CONNECT_CHECKOUT_RESULT_TRANSACTION";

    /**
     * Result extra: the message of the error that ended the checkout.
     */
    public static final String CONNECT_CHECKOUT_RESULT_ERROR = "CONNECT_CHECKOUT_RESULT_ERROR";

    /**
     * The merchant's account at the gateway. Placeholders: the merchant's own id and 32-character
     * api key go here.
     */
    static final String MERCHANT_ID = "merchant.placeholder";
    static final String API_KEY = "0000placeholder0api0key000000000";

    /**
     * Read once in onCreate. It supplies the amount, currency, description, accounts, token choice
     * per method, reference and transaction type.
     */
    private PWConnectCheckoutSettings settings;

    /**
     * Null until the service is bound.
     */
    private PWConnectInterface binder;

    /**
     * Shows the current step's text, or the message of a refused entry.
     */
    private TextView footerText;

    /**
     * Set by onPaymentMethodSelected or onAccountSelected. onCardDataSubmitted turns it into the
     * card type, and the review screens show it.
     */
    private PWConnectCheckoutPaymentMethod method;

    /**
     * Built from the entered data or the chosen account, and paid once confirmed.
     */
    private PWPaymentParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After a rotation or a process restore the checkout starts again at the payment method
        // choice (onServiceConnected), so the screens shown before are not re-created: they are
        // built with their data and have no constructor the system could call.
        super.onCreate(null);
        setContentView(CheckoutLayouts.connect_checkout_template);
        settings = getIntent().getParcelableExtra(CONNECT_CHECKOUT_SETTINGS);

        ((TextView) findViewById(CheckoutIds.connect_checkout_template_header_title))
                .setText(getApplicationInfo().loadLabel(getPackageManager()));
        ((TextView) findViewById(CheckoutIds.connect_checkout_template_header_amount)).setText(getString(
                CheckoutStrings.connect_checkout_layout_text_header_amount, settings.getCurrency().getCode(),
                PaymentUtils.formatAmount(settings.getAmount())));
        findViewById(CheckoutIds.connect_checkout_template_header_close).setOnClickListener(this);
        footerText = (TextView) findViewById(CheckoutIds.connect_checkout_template_footer_text);

        // The screens start once the service is connected (onServiceConnected).
        bindService(new Intent(this, PWConnectService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // binder stays null when the service never connected; only then is the removal skipped.
        if (binder != null) {
            binder.removePaymentListener(this);
        }
        // Pairs with the bindService call in onCreate, which always runs.
        unbindService(this);
        super.onDestroy();
    }

    /**
     * The close button: the result stays RESULT_CANCELED.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binder = (PWConnectInterface) service;
        // Registered before anything is paid, so every outcome of pay reaches the
        // TransactionCallback methods here.
        binder.addPaymentListener(this);
        try {
            binder.connect(Environment.LIVE, MERCHANT_ID, API_KEY);
        } catch (PWException e) {
            // No screen is shown after a failed connect: the error dialog ends the checkout.
            fail(e.getError());
            return;
        }
        show(new ChoosePaymentFragment(this, settings.getPaymentMethods(), settings.getAccounts()),
                CheckoutStrings.connect_checkout_layout_text_footer_step0);
    }

    /**
     * Not expected: the service runs in this process.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onPaymentMethodSelected(PWConnectCheckoutPaymentMethod method) {
        this.method = method;
        if (method == PWConnectCheckoutPaymentMethod.DIRECT_DEBIT) {
            // The bank's country: a national currency code starts with its country's ISO 3166
            // code, so ZAR is paid from accounts in ZA.
            String country = settings.getCurrency().getCode().substring(0, 2);
            show(new DirectDebitInsertFragment(this, method, new String[] { country }),
                    CheckoutStrings.connect_checkout_layout_text_footer_step1);
        } else {
            show(new InsertCardDataFragment(this, method), CheckoutStrings.connect_checkout_layout_text_footer_step1);
        }
    }

    @Override
    public void onAccountSelected(PWAccount account) {
        // Stored accounts from the settings are Account instances. Example: a card account of type
        // VISA yields the method VISA. Enum.valueOf throws IllegalArgumentException for a name
        // with no matching method.
        Account stored = (Account) account;
        method = stored.getAccountType() == AccountType.CREDIT_CARD
                ? PWConnectCheckoutPaymentMethod.valueOf(stored.getCreditCardType().name())
                : PWConnectCheckoutPaymentMethod.DIRECT_DEBIT;
        try {
            params = binder.getPaymentHandler().createTokenParams(settings.getAmount(), settings.getCurrency(),
                    settings.getDescription(), stored.getToken());
        } catch (PWException e) {
            // The choice screen stays, so another method or account can be picked.
            refuse(e.getError());
            return;
        }
        show(new ReviewAccountFragment(this, stored.getHolder(), stored.getLastDigits(), method),
                CheckoutStrings.connect_checkout_layout_text_footer_step2);
    }

    @Override
    public void onAccountReviewConfirmed() {
        pay();
    }

    /**
     * The card methods carry the names of PWCreditCardType. A refused entry keeps the form.
     */
    @Override
    public void onCardDataSubmitted(String name, String number, String expiryMonth, String expiryYear, String cvv) {
        try {
            // PWCreditCardType.valueOf throws IllegalArgumentException for DIRECT_DEBIT, so only
            // the card methods may lead here.
            params = binder.getPaymentHandler().createCreditCardParams(settings.getAmount(), settings.getCurrency(),
                    settings.getDescription(), name, PWCreditCardType.valueOf(method.name()), number, expiryYear,
                    expiryMonth, cvv);
        } catch (PWException e) {
            refuse(e.getError());
            return;
        }
        // The review gets only the tail of the number as stored in the params, and only the length
        // of the cvv. Example: "4111111111111111" shows as "1111" and a cvv "123" as 3. The store
        // box is offered unless the method's token choice is NEVER.
        show(new ReviewCardDataFragment(this, method, name, lastDigits(CreditCardParams.of(params).getNumber()),
                expiryMonth, expiryYear, cvv.length(), settings.getToken(method) != PWConnectCheckoutCreateToken.NEVER),
                CheckoutStrings.connect_checkout_layout_text_footer_step2);
    }

    /**
     * Storing is never offered (NEVER is the only token choice), so storeAccount is always false.
     */
    @Override
    public void onCardDataConfirmed(boolean storeAccount) {
        pay();
    }

    @Override
    public void onDirectDebitDataEntered(String name, String account, String bank, String country) {
        try {
            params = binder.getPaymentHandler().createDirectDebitParams(settings.getAmount(), settings.getCurrency(),
                    settings.getDescription(), name, account, bank, country, null);
        } catch (PWException e) {
            refuse(e.getError());
            return;
        }
        // The account number is cut to its last four characters, just as on the card review.
        show(new DirectDebitReviewFragment(this, method, name,
                lastDigits(DirectDebitAccountParams.of(params).getAccountNumber()), bank, country,
                settings.getToken(method) != PWConnectCheckoutCreateToken.NEVER),
                CheckoutStrings.connect_checkout_layout_text_footer_step2);
    }

    /**
     * As onCardDataConfirmed.
     */
    @Override
    public void onDirectDebitDataConfirmed(boolean storeAccount) {
        pay();
    }

    /**
     * Pays the params, under the settings' reference, by the settings' transaction type; the
     * outcome comes to the TransactionCallback methods on a background thread.
     */
    private void pay() {
        // The progress screen goes up before the call, so it is already showing when an outcome
        // arrives.
        show(new TransactionProgressFragment(this), CheckoutStrings.connect_checkout_layout_text_footer_step3);
        // The reference is added here rather than when the params are built, because any of three
        // steps may have built them.
        params.setCustomIdentifier(settings.getReference());
        try {
            if (settings.getTransactionType() == PWConnectCheckoutTransactionType.PREAUTHORIZATION) {
                binder.debitPayment(params);
            } else {
                binder.authorizePayment(params);
            }
        } catch (PWException e) {
            // A failure thrown before any callback arrives ends the checkout the same way as a
            // failed transaction.
            fail(e.getError());
        }
    }

    @Override
    public void onSuccess(final Transaction transaction) {
        // Runs on the UI thread because outcomes arrive on a background thread and setResult and
        // finish belong to the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK, new Intent().putExtra(CONNECT_CHECKOUT_RESULT_TRANSACTION, transaction.getOrderId()));
                finish();
            }
        });
    }

    @Override
    public void onError(Transaction transaction, final PWError error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fail(error);
            }
        });
    }

    /**
     * The transaction was created; its payment follows.
     */
    @Override
    public void onCompleted(Transaction transaction) {
    }

    @Override
    public void onCompletedWithError(Transaction transaction, PWError error) {
        // Handled like onError: the error dialog, then RESULT_CANCELED.
        onError(transaction, error);
    }

    private void show(Fragment fragment, int footer) {
        // Each screen replaces the last one without a back stack entry, so Back never returns to
        // an earlier step.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(CheckoutAnimations.slide_in_right, CheckoutAnimations.slide_out_left)
                .replace(CheckoutIds.connect_checkout_template_content, fragment)
                .commit();
        // footer is a string resource id, not text.
        footerText.setText(footer);
    }

    /**
     * Shows why the entered data was refused, in the footer and, where so configured, a toast.
     */
    private void refuse(PWError error) {
        footerText.setText(error.getMessage());
        if (getResources().getBoolean(CheckoutBools.connect_checkout_show_toasts)) {
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The failure screen: the error, after which the checkout finishes with RESULT_CANCELED.
     */
    private void fail(PWError error) {
        // The result is set first so it is already in place when the dialog's button calls finish.
        // The dialog cannot be cancelled, so OK is its only way out.
        setResult(RESULT_CANCELED, new Intent().putExtra(CONNECT_CHECKOUT_RESULT_ERROR, error.getMessage()));
        new AlertDialog.Builder(this)
                .setMessage(error.getMessage())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    private static String lastDigits(String number) {
        // Example: "12345" gives "2345"; "12" is shorter than four characters and comes back
        // whole.
        return number.substring(Math.max(0, number.length() - 4));
    }
}
