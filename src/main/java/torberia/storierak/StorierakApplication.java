/*
 * Keeps the application context in a static field set in onCreate, so getContext returns null
 * before that.
 */
package torberia.storierak;

import android.app.Application;
import android.content.Context;

public class StorierakApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
