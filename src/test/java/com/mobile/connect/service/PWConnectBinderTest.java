/*
 * Pays through PWConnectBinder as an app would: setUp binds PWConnectService, connects it and
 * registers this test as payment listener, with the server set to accept. The callbacks put each
 * outcome, either a transaction or an error, into a blocking queue. paid() then waits for the next
 * outcome and fails unless it is a Transaction.
 */
package com.mobile.connect.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mobile.connect.Environment;
import com.mobile.connect.error.PWError;
import com.mobile.connect.listener.StatusListener;
import com.mobile.connect.listener.TransactionCallback;
import com.mobile.connect.payment.PWCurrency;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.credit.PWCreditCardType;
import com.mobile.connect.transaction.DefaultTransaction;
import com.mobile.connect.transaction.Transaction;
import com.mobile.connect.transaction.TransactionState;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Payments the gateway accepts, made through the service's binder. */
@RunWith(RobolectricTestRunner.class)
public class PWConnectBinderTest implements TransactionCallback {

    /**
     * onSuccess adds transactions and both error callbacks add PWErrors. onCompleted adds nothing,
     * so a plain completion never becomes an outcome.
     */
    private final BlockingQueue<Object> outcomes = new LinkedBlockingQueue<Object>();
    private StandInServer server;
    private PWConnectBinder binder;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        server.pointAppAtMe();
        server.setPaid(true);
        // Robolectric creates the service; the cast relies on onBind returning a PWConnectBinder.
        binder = (PWConnectBinder) Robolectric.setupService(PWConnectService.class).onBind(null);
        binder.connect(Environment.LIVE, "merchant", "0123456789abcdef0123456789abcdef");
        binder.addPaymentListener(this);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PWPaymentParams card() throws Exception {
        return binder.getPaymentHandler().createCreditCardParams(24.99, PWCurrency.SOUTH_AFRICAN_RAND, "Rooikappie",
                "Jan Smit", PWCreditCardType.MASTERCARD, "5555555555554444", "2030", "03", "123");
    }

    private Transaction paid() throws InterruptedException {
        // Waits up to 20 seconds. On timeout the outcome is null, and the failure message shows
        // "null" or the error's text.
        Object outcome = outcomes.poll(20, TimeUnit.SECONDS);
        assertTrue(String.valueOf(outcome), outcome instanceof Transaction);
        return (Transaction) outcome;
    }

    @Test
    public void preauthorizedPaymentIsCaptured() throws Exception {
        binder.debitPayment(card());
        Transaction preauthorized = paid();
        // Debiting the card params first ends PREAUTHORIZED. Passing that transaction to
        // debitTransaction then yields a second outcome, COMPLETED_OK.
        assertEquals(TransactionState.PREAUTHORIZED, preauthorized.getState());
        binder.debitTransaction(preauthorized);
        assertEquals(TransactionState.COMPLETED_OK, paid().getState());
    }

    @Test
    public void storedAccountGetsItsRegistrationToken() throws Exception {
        final BlockingQueue<String> tokens = new LinkedBlockingQueue<String>();
        binder.addStatusListener(new StatusListener() {
            @Override
            public void onStatusChanged(String message, Transaction transaction) {
                tokens.add(message);
            }
        });
        // Refunding a new DefaultTransaction over the card params completes with a non-empty order
        // id. The status listener's first message is "cc." followed by that id.
        binder.refundTransaction(new DefaultTransaction(card(), "merchant", null) { });
        Transaction registered = paid();
        assertEquals(TransactionState.COMPLETED_OK, registered.getState());
        assertEquals("cc." + registered.getOrderId(), tokens.poll(1, TimeUnit.SECONDS));
        assertTrue(registered.getOrderId().length() > 0);
    }

    @Override
    public void onSuccess(Transaction transaction) {
        outcomes.add(transaction);
    }

    @Override
    public void onError(Transaction transaction, PWError error) {
        outcomes.add(error);
    }

    @Override
    public void onCompleted(Transaction transaction) {
    }

    @Override
    public void onCompletedWithError(Transaction transaction, PWError error) {
        outcomes.add(error);
    }
}
