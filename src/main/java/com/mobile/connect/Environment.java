package com.mobile.connect;

/* The environment to run in.
 */
public enum Environment {

    /**
     * Chosen by the caller of createTransaction and handed on to the processor.
     */
    LIVE,
    TEST

}
