/*
 * Stateless helpers used across the app: loading a typeface from the assets, checking that
 * external storage is mounted, reading the screen height, writing and reshaping bitmaps, and
 * building intents for mail, web links and a social page. Nothing is cached, so each call does its
 * work anew; setFont, for example, builds a new Typeface from the asset on every call.
 */
package torberia.storierak.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers for fonts, storage, bitmaps and the intents that open other apps.
 */
public class FontUtils {

    /**
     * The font is a file name under assets/fonts, e.g. "Cochin_Bold.otf".
     */
    public static void setFont(TextView view, String font, Context context) {
        // createFromAsset throws when there is no file of that name under fonts/, so a wrong name
        // fails here instead of falling back to a default font.
        view.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + font));
    }

    public static boolean isExternalStorageAvailable() {
        // Only the mounted, writable state counts; MEDIA_MOUNTED_READ_ONLY gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static int getScreenHeight(Context context) {
        // Read from the current display metrics, so the value follows the orientation: in
        // landscape it is the shorter side.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Writes the bitmap as a PNG. Only a file that cannot be opened is reported; a failed close is
     * ignored.
     */
    public static void saveBitmap(Bitmap bitmap, String path) throws FileNotFoundException {
        FileOutputStream out = new FileOutputStream(path);
        // PNG is lossless, so the quality of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Intent createEmailIntent(String to, String subject, String body) {
        // ACTION_SENDTO with a mailto: URI limits the answer to mail apps; the address goes into
        // the URI unescaped.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    public static Intent createViewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Opens the page in the Facebook app when it is installed, otherwise on the web.
     */
    public static Intent createFacebookIntent(Context context, String pageId, String name) {
        try {
            // getPackageInfo throws NameNotFoundException when that app's package is not
            // installed, and that exception is what picks the web address below.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return createViewIntent("fb://page/" + pageId);
        } catch (PackageManager.NameNotFoundException e) {
            return createViewIntent("https://www.facebook.com/" + name);
        }
    }

    /**
     * Scales the bitmap to cover width x height and crops the overflow evenly from both sides.
     */
    public static Bitmap getBitmapCenterCrop(float width, float height, Bitmap source) {
        // max takes the larger factor so both sides are covered. A 200x100 source into 100x100
        // gives scale max(0.5, 1) = 1, a 200x100 drawing, left = (100 - 200) / 2 = -50 and top =
        // 0, so 50 px are cut from each side.
        float scale = Math.max(width / source.getWidth(), height / source.getHeight());
        float left = (width - scale * source.getWidth()) / 2;
        float top = (height - scale * source.getHeight()) / 2;
        // The bitmap size is truncated to int here, while the destination rectangle keeps its
        // fractions.
        Bitmap result = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, null, new RectF(left, top, left + scale * source.getWidth(), top + scale * source.getHeight()), null);
        return result;
    }

    /**
     * A box blur: each pixel becomes the mean of the square of the given radius around it.
     */
    public static Bitmap blurBitmap(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Reads from one array and writes into another, so every mean uses the original neighbours
        // and never pixels that are already blurred.
        int[] pixels = new int[width * height];
        int[] blurred = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The square is clipped at the edges, so count shrinks there: with radius 1 a
                // corner pixel averages 4 pixels and an inner one 9. Radius 0 copies the image.
                // The cost per pixel grows with (2r+1)^2.
                for (int dy = Math.max(0, y - radius); dy <= Math.min(height - 1, y + radius); dy++) {
                    for (int dx = Math.max(0, x - radius); dx <= Math.min(width - 1, x + radius); dx++) {
                        int p = pixels[dy * width + dx];
                        // >>> keeps the top bit from being sign-extended into the alpha; the other
                        // channels are shifted and masked to 8 bits.
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                        count++;
                    }
                }
                // Integer division truncates each mean, and the four channels are packed back in
                // ARGB order.
                blurred[y * width + x] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
        return Bitmap.createBitmap(blurred, width, height, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap resizeBitmap(int width, int height, Bitmap source) {
        // filter = true gives a smoother, filtered scale; the aspect ratio is not kept, the bitmap
        // is stretched to exactly width x height.
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
