/*
 * Holds the library's build facts as static methods; the private constructor stops anyone making
 * an instance.
 */
package com.mobile.connect.util;

/**
 * Build facts of the library.
 */
public final class BuildInfo {

    private BuildInfo() {
    }

    /**
     * The library version, sent inside the client id (mobile.connect.android.v&lt;version&gt;.&lt;ANDROID_ID&gt;).
     */
    public static String version() {
        return "1.0";
    }
}
