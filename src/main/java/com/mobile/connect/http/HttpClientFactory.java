/*
 * Gives each caller a fresh Apache DefaultHttpClient.
 */
package com.mobile.connect.http;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Creates the HTTP clients of the payment tasks. Every task gets a client of its own, so no
 * connection is shared between threads.
 */
public final class HttpClientFactory {

    /**
     * Only the static factory method is meant to be used.
     */
    private HttpClientFactory() {
    }

    public static DefaultHttpClient createClient() {
        return new DefaultHttpClient();
    }
}
