/*
 * Runs payment operations on background threads in two stages. Each public operation checks the
 * payment scheme on the caller's thread and throws unsupportedOperation for schemes it does not
 * list. Otherwise it starts a request task that validates the step, posts a create request to
 * apiHost and reports onCompleted. That task then starts a transaction task on a second thread,
 * which posts the payment to ctpeHost, advances the transaction's state and reports onSuccess. A
 * failure at either stage masks the account or card data and reports an error, which ends the
 * chain.
 */
package com.mobile.connect.async;

import android.content.Context;
import android.util.Log;

import com.mobile.connect.Environment;
import com.mobile.connect.http.HttpClientFactory;
import com.mobile.connect.error.PWError;
import com.mobile.connect.error.PWException;
import com.mobile.connect.listener.StatusListener;
import com.mobile.connect.listener.TransactionCallback;
import com.mobile.connect.payment.AccountBuilder;
import com.mobile.connect.payment.AccountProvider;
import com.mobile.connect.payment.DefaultPaymentParamsFactory;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PaymentParamsFactory;
import com.mobile.connect.payment.directdebit.DirectDebitAccountParams;
import com.mobile.connect.payment.directdebit.DirectDebitIbanParams;
import com.mobile.connect.payment.credit.CreditCardParams;
import com.mobile.connect.payment.method.DebitCardParams;
import com.mobile.connect.transaction.BaseProcessor;
import com.mobile.connect.transaction.DefaultTransaction;
import com.mobile.connect.transaction.TokenType;
import com.mobile.connect.transaction.Transaction;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The asynchronous provider performs payment requests on background threads.
 */
public final class AsyncProvider extends BaseProcessor {

    /** The gateway's hosts; settable so that a stand-in on this machine can take their place. */
    public static HttpHost liveApiHost = new HttpHost("service.example", 443, "https");
    /**
     * The constructor copies these references into apiHost and ctpeHost, so reassigning a static
     * later changes only providers constructed afterwards.
     */
    public static HttpHost liveCtpeHost = new HttpHost("checkout.example", 443, "https");
    public static HttpHost stagingApiHost = new HttpHost("staging.service.example", 443, "https");
    public static HttpHost stagingCtpeHost = new HttpHost("staging.checkout.example", 443, "https");

    /**
     * Host for the create step in AsyncRequestTask; it is package-private so the inner tasks read
     * it through their provider reference.
     */
    HttpHost apiHost;

    /**
     * Host for the payment step in AsyncTransactionTask, reached through executeRequestOrFail.
     */
    HttpHost ctpeHost;

    /**
     * Passed, with profileToken and a client id, into every task when an operation starts.
     */
    private String applicationId;

    private String profileToken;

    private Environment environment;

    /**
     * Created once per provider and handed out by getScheme, so every caller of getScheme gets
     * this same instance.
     */
    private DefaultPaymentParamsFactory paramsFactory;

    private AccountProvider accountProvider;

    /**
     * Initializes the async provider using the specified parameters.
     *
     * @param context        The Android context object, e.g. the Activity that uses the provider
     * @param environment    Specifies which server environment the provider will connect to
     * @param applicationId  The application id
     * @param profileToken   The profile token
     */
    public AsyncProvider(Context context, Environment environment, String applicationId, String profileToken) {
        // The base class keeps the context, and getContext later supplies it to
        // PaymentUtils.buildClientId each time an operation starts.
        super(context, environment, "asyncprovider");

        this.applicationId = applicationId;
        this.profileToken = profileToken;
        this.environment = environment;

        Log.i("test", "applicationId: " + applicationId);

        // Only LIVE selects the live pair; any other environment value takes the default branch
        // and connects to the staging hosts.
        switch (environment) {
            case LIVE:
                this.apiHost = liveApiHost;
                this.ctpeHost = liveCtpeHost;
                break;
            default:
                this.apiHost = stagingApiHost;
                this.ctpeHost = stagingCtpeHost;
                break;
        }

        this.environment = environment;
        this.applicationId = applicationId;

        this.paramsFactory = new DefaultPaymentParamsFactory();
        this.accountProvider = new AccountBuilder();
    }

    /**
     * Picks the params wrapper by payment scheme and masks through it; TOKEN and any other scheme
     * hit the default branch and are left as they are. It runs before every error report and
     * before onSuccess, but AsyncRequestTask does not call it before onCompleted, so the params
     * reach the transaction task unmasked.
     */
    private void maskSensitiveData(Transaction transaction) {
        switch (transaction.getParams().getPaymentScheme()) {
        case DIRECT_DEBIT_NATIONAL:
            DirectDebitAccountParams.of(transaction.getParams()).maskSensitiveData();
            break;
        case DIRECT_DEBIT_INTERNATIONAL:
            DirectDebitIbanParams.of(transaction.getParams()).maskSensitiveData();
            break;
        case CREDIT_CARD:
            CreditCardParams.of(transaction.getParams()).maskSensitiveData();
            break;
        case DEBIT_CARD:
            DebitCardParams.of(transaction.getParams()).maskSensitiveData();
            break;
        default:
            break;
        }
    }

    /**
     * Second stage, run on its own thread by startTransactionTask after the create step succeeded;
     * its listener calls therefore run on that worker thread, not on the caller's.
     */
    private class AsyncTransactionTask implements Runnable {

        final AsyncProvider provider;

        final Transaction transaction;

        final TransactionType type;

        final TransactionCallback listener;

        final String applicationId;

        final String clientId;

        final String profileToken;

        AsyncTransactionTask(AsyncProvider provider, Transaction transaction, TransactionType type,
                             TransactionCallback listener, String applicationId, String clientId,
                             String profileToken) {
            this.provider = provider;
            this.transaction = transaction;
            this.type = type;
            this.listener = listener;
            this.applicationId = applicationId;
            this.clientId = clientId;
            this.profileToken = profileToken;
        }

        @Override
        public void run() {
            // A fresh step is built and validated for this stage; a non-null error stops the task
            // before any network call, with the data masked and onError fired.
            TransactionStep step = new TransactionStep(transaction, type);
            PWError validationError = step.validate();
            if (validationError != null) {
                maskSensitiveData(transaction);
                listener.onError(transaction, validationError);
                return;
            }

            try {
                DefaultHttpClient connection = provider.createHttpClient();
                HttpPost request = RequestBuilder.buildExecutePaymentRequest(transaction, type, applicationId,
                    clientId, profileToken, step);
                // Unlike the create step, a protocol or I/O failure here yields the unknown-state
                // error variants, and the executor first sets the transaction to step.getState().
                HttpResponse response = RequestExecutor.executeRequestOrFail(connection, provider.ctpeHost,
                    request, transaction, step);
                // A PWException thrown by any of the three calls above lands in the catch below,
                // so onSuccess is never reached after a failure.
                ResponseValidator.checkPaymentResponse(response, transaction, step);
            } catch (PWException e) {
                maskSensitiveData(transaction);
                listener.onError(transaction, e.getError());
                return;
            }

            // The state advances to the step's next state only when every call in the try block
            // returned normally.
            transaction.setState(step.getNextState());
            // Masking comes after the state update and before onSuccess, so the listener receives
            // masked params.
            maskSensitiveData(transaction);
            listener.onSuccess(transaction);
        }
    }

    /**
     * Creates the transaction on apiHost, which gives it its reference. It reports through
     * onCompleted and onCompletedWithError rather than onSuccess and onError, and it never moves
     * the state to the next step: once created, the transaction goes on to the transaction task.
     */
    private class AsyncRequestTask implements Runnable {

        final AsyncProvider provider;

        final DefaultTransaction transaction;

        final TransactionType type;

        final TransactionCallback listener;

        final String applicationId;

        final String clientId;

        final String profileToken;

        AsyncRequestTask(AsyncProvider provider, DefaultTransaction transaction, TransactionType type,
                         TransactionCallback listener, String applicationId, String clientId,
                         String profileToken) {
            this.provider = provider;
            this.transaction = transaction;
            this.type = type;
            this.listener = listener;
            this.applicationId = applicationId;
            this.clientId = clientId;
            this.profileToken = profileToken;
        }

        @Override
        public void run() {
            // A validation failure here reports onCompletedWithError and starts no thread for the
            // payment step.
            TransactionStep step = new TransactionStep(transaction, type);
            PWError validationError = step.validate();
            if (validationError != null) {
                maskSensitiveData(transaction);
                listener.onCompletedWithError(transaction, validationError);
                return;
            }

            try {
                DefaultHttpClient connection = provider.createHttpClient();
                HttpPost request = RequestBuilder.buildTransactionRequest(transaction, type, applicationId,
                    clientId, profileToken, step);
                // Set after the request is built, asking the server for a JSON reply.
                request.setHeader("Accept", "application/json");
                // executeRequest maps protocol and I/O failures to the plain malformedResponse and
                // connectionLost errors.
                HttpResponse response = RequestExecutor.executeRequest(connection, provider.apiHost,
                    request, transaction, step);
                ResponseValidator.checkCreatedResponse(response, transaction, step);
            } catch (PWException e) {
                maskSensitiveData(transaction);
                listener.onCompletedWithError(transaction, e.getError());
                return;
            }

            // onCompleted runs synchronously on this thread before the payment thread starts, so
            // if the listener throws there, startTransactionTask is never reached. The same
            // listener later receives onSuccess or onError from the second stage.
            listener.onCompleted(transaction);
            startTransactionTask(transaction, type, listener, applicationId, clientId, profileToken);
        }
    }

    /**
     * Starts a new, unpooled thread per call, so separate operations run concurrently with no
     * ordering between them.
     */
    private void startTransactionTask(Transaction transaction, TransactionType type,
                                      TransactionCallback listener, String applicationId, String clientId,
                                      String profileToken) {
        AsyncTransactionTask task = new AsyncTransactionTask(
            AsyncProvider.this, transaction, type, listener, applicationId, clientId, profileToken);
        new Thread(task).start();
    }

    /**
     * Every operation starts here: the transaction is created first, then executed. Every
     * Transaction is a DefaultTransaction.
     */
    private void startRequestTask(Transaction transaction, TransactionType type,
                                  TransactionCallback listener, String applicationId, String clientId,
                                  String profileToken) {
        // The cast happens on the caller's thread, so a Transaction that is not a
        // DefaultTransaction raises ClassCastException from the public method before any thread
        // starts.
        AsyncRequestTask task = new AsyncRequestTask(AsyncProvider.this, (DefaultTransaction) transaction, type,
            listener, applicationId, clientId, profileToken);
        new Thread(task).start();
    }

    /**
     * Called once by each task, so each stage requests its own client from HttpClientFactory.
     */
    final DefaultHttpClient createHttpClient() {
        return HttpClientFactory.createClient();
    }

    @Override
    public PaymentParamsFactory getScheme() {
        return paramsFactory;
    }

    /**
     * Runs a DEBIT on an existing transaction for the five listed schemes, TOKEN included. The
     * client id is built from the context on the caller's thread before the task starts.
     */
    @Override
    public void authorize(Transaction transaction, TransactionCallback transactionCallback) throws PWException {
        switch (transaction.getParams().getPaymentScheme()) {
        case DIRECT_DEBIT_NATIONAL:
        case DIRECT_DEBIT_INTERNATIONAL:
        case CREDIT_CARD:
        case DEBIT_CARD:
        case TOKEN:
            startRequestTask(transaction, TransactionType.DEBIT, transactionCallback, this.applicationId,
                PaymentUtils.buildClientId(getContext()), this.profileToken);
            break;
        default:
            throw new PWException(PWError.unsupportedOperation());
        }
    }

    /**
     * Runs REGISTRATION with the caller's callback wrapped in ProviderCallback, so statusListener
     * receives a token when the payment step succeeds. TOKEN is not listed here and throws
     * unsupportedOperation.
     */
    @Override
    public void authorizeWithListener(Transaction transaction, TransactionCallback transactionCallback,
        StatusListener statusListener) throws PWException {
        switch (transaction.getParams().getPaymentScheme()) {
        case DIRECT_DEBIT_NATIONAL:
        case DIRECT_DEBIT_INTERNATIONAL:
        case CREDIT_CARD:
        case DEBIT_CARD:
            startRequestTask(transaction, TransactionType.REGISTRATION,
                new ProviderCallback(AsyncProvider.this, statusListener, transactionCallback), this.applicationId,
                PaymentUtils.buildClientId(getContext()), this.profileToken);
            break;
        default:
            throw new PWException(PWError.unsupportedOperation());
        }
    }

    /**
     * Builds a new transaction from the params through the base class, then runs it as a DEBIT.
     */
    @Override
    public void submitPayment(PWPaymentParams paymentParams, TransactionCallback transactionCallback) throws PWException {
        switch (paymentParams.getPaymentScheme()) {
        case DIRECT_DEBIT_NATIONAL:
        case DIRECT_DEBIT_INTERNATIONAL:
        case CREDIT_CARD:
        case DEBIT_CARD:
        case TOKEN:
            Transaction transaction = super.createTransaction(paymentParams);
            startRequestTask(transaction, TransactionType.DEBIT, transactionCallback, this.applicationId,
                PaymentUtils.buildClientId(getContext()), this.profileToken);
            break;
        default:
            throw new PWException(PWError.unsupportedOperation());
        }
    }

    /**
     * Runs CAPTURE on a transaction the caller already holds, accepting the same five schemes as
     * authorize.
     */
    @Override
    public void capture(Transaction transaction, TransactionCallback transactionCallback) throws PWException {
        switch (transaction.getParams().getPaymentScheme()) {
        case DIRECT_DEBIT_NATIONAL:
        case DIRECT_DEBIT_INTERNATIONAL:
        case CREDIT_CARD:
        case DEBIT_CARD:
        case TOKEN:
            startRequestTask(transaction, TransactionType.CAPTURE,
                transactionCallback, this.applicationId, PaymentUtils.buildClientId(getContext()),
                this.profileToken);
            break;
        default:
            throw new PWException(PWError.unsupportedOperation());
        }
    }

    /**
     * Works like submitPayment but uses the PREAUTHORIZATION type.
     */
    @Override
    public void preauthorize(PWPaymentParams paymentParams, TransactionCallback transactionCallback) throws PWException {
        switch (paymentParams.getPaymentScheme()) {
        case DIRECT_DEBIT_NATIONAL:
        case DIRECT_DEBIT_INTERNATIONAL:
        case CREDIT_CARD:
        case DEBIT_CARD:
        case TOKEN:
            Transaction transaction = super.createTransaction(paymentParams);
            startRequestTask(transaction, TransactionType.PREAUTHORIZATION,
                    transactionCallback, this.applicationId, PaymentUtils.buildClientId(getContext()),
                    this.profileToken);
            break;
        default:
            throw new PWException(PWError.unsupportedOperation());
        }
    }

    /**
     * Builds a new transaction and runs REGISTRATION; TOKEN params throw unsupportedOperation.
     */
    @Override
    public void purchase(PWPaymentParams paymentParams, TransactionCallback transactionCallback) throws PWException {
        switch (paymentParams.getPaymentScheme()) {
        case DIRECT_DEBIT_NATIONAL:
        case DIRECT_DEBIT_INTERNATIONAL:
        case CREDIT_CARD:
        case DEBIT_CARD:
            Transaction transaction = super.createTransaction(paymentParams);
            startRequestTask(transaction, TransactionType.REGISTRATION,
                transactionCallback, this.applicationId, PaymentUtils.buildClientId(getContext()),
                this.profileToken);
            break;
        default:
            throw new PWException(PWError.unsupportedOperation());
        }
    }

    /**
     * Forwards every callback to delegate and adds one extra report on success. Either wrapped
     * object may be null, and each method checks before calling it.
     */
    class ProviderCallback implements TransactionCallback {

        final AsyncProvider provider;

        final StatusListener registrationCallback;

        final TransactionCallback delegate;

        ProviderCallback(AsyncProvider provider, StatusListener registrationCallback, TransactionCallback delegate) {
            this.provider = provider;
            this.registrationCallback = registrationCallback;
            this.delegate = delegate;
        }

        @Override
        public void onSuccess(Transaction transaction) {
            if (registrationCallback != null) {
                // The status listener hears first, with a token built from the order id and
                // payment scheme, and only then does the delegate get onSuccess.
                registrationCallback.onStatusChanged(TokenType.buildToken(transaction.getOrderId(),
                        transaction.getParams().getPaymentScheme()), transaction);
            }
            if (delegate != null) {
                delegate.onSuccess(transaction);
            }
        }

        /**
         * Errors go only to the delegate; the status listener is not told of failures.
         */
        @Override
        public void onError(Transaction transaction, PWError error) {
            if (delegate != null) {
                delegate.onError(transaction, error);
            }
        }

        @Override
        public void onCompleted(Transaction transaction) {
            if (delegate != null) {
                delegate.onCompleted(transaction);
            }
        }

        @Override
        public void onCompletedWithError(Transaction transaction, PWError error) {
            if (delegate != null) {
                delegate.onCompletedWithError(transaction, error);
            }
        }
    }
}
