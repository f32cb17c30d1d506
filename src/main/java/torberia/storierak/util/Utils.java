/*
 * Turns the fixed 154 dp thumbnail height into pixels by the display density, truncating; at
 * density 1.5 it returns 231.
 */
package torberia.storierak.util;

import android.content.Context;

/**
 * Sizes shared by the book index.
 */
public class Utils {

    /**
     * The height of a page thumbnail in pixels: 154 dp, the height BookDownloadService draws them.
     */
    public static int getThumbHeight(Context context) {
        return (int) (154 * context.getResources().getDisplayMetrics().density);
    }
}
