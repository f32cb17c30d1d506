/*
 * Sends one POST to the given host and turns HttpClient's checked failures into PWException, first
 * setting the transaction to the step's current state. The two methods differ only in the errors
 * chosen for protocol and I/O failures: executeRequest gives the plain malformed-response and
 * connection-lost errors, and executeRequestOrFail gives their unknown-state variants. An
 * unverified SSL peer maps the same way in both.
 */
package com.mobile.connect.async;

import java.io.IOException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import com.mobile.connect.error.PWError;
import com.mobile.connect.error.PWException;
import com.mobile.connect.transaction.Transaction;

/**
 * The request executor contains all methods to execute a HTTP requests. It makes sure that no incomplete HTTP request is returned, but
 * an exception is thrown instead
 */
public class RequestExecutor {

    public static HttpResponse executeRequest(DefaultHttpClient connection, HttpHost httpHost, HttpPost request,
        Transaction transaction, TransactionStep transactionStep) throws PWException {
        try {
            // An HTTP error status does not throw here; any response that arrives is returned for
            // the caller to check.
            return connection.execute(httpHost, request);
        } catch (ClientProtocolException e) {
            transaction.setState(transactionStep.getState());
            throw new PWException(PWError.malformedResponse());
        } catch (SSLPeerUnverifiedException e) {
            transaction.setState(transactionStep.getState());
            throw new PWException(PWError.invalidSslCertificate());
        } catch (IOException e) {
            transaction.setState(transactionStep.getState());
            throw new PWException(PWError.connectionLost());
        }
    }

    /**
     * AsyncProvider uses this for the payment step on ctpeHost and uses executeRequest for the
     * create step on apiHost.
     */
    public static HttpResponse executeRequestOrFail(DefaultHttpClient connection, HttpHost httpHost, HttpPost request,
        Transaction transaction, TransactionStep transactionStep) throws PWException {
        try {
            return connection.execute(httpHost, request);
        } catch (ClientProtocolException e) {
            transaction.setState(transactionStep.getState());
            throw new PWException(PWError.malformedResponseUnknownState());
        } catch (SSLPeerUnverifiedException e) {
            transaction.setState(transactionStep.getState());
            throw new PWException(PWError.invalidSslCertificate());
        } catch (IOException e) {
            transaction.setState(transactionStep.getState());
            throw new PWException(PWError.connectionLostUnknownState());
        }
    }

}
