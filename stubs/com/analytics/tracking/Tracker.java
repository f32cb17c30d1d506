package com.analytics.tracking;

import android.content.Context;
import android.util.Log;

/**
 * A plain stand-in for the analytics service's session tracker: it keeps the open session's start time
 * and logs the session's start and length; nothing is sent anywhere.
 */
public class Tracker {

    private static long sessionStart;

    public static synchronized void startSession(Context context, String apiKey) {
        sessionStart = System.currentTimeMillis();
        Log.d("Tracker", "session started: " + context.getClass().getSimpleName());
    }

    public static synchronized void endSession(Context context) {
        if (sessionStart != 0) {
            Log.d("Tracker", "session ended: " + context.getClass().getSimpleName() + " after "
                    + (System.currentTimeMillis() - sessionStart) + " ms");
            sessionStart = 0;
        }
    }
}
