/*
 * Each displayImage call records the newest key for the view and hands a BitmapLoadTask to the
 * shared AsyncTask pool; the tasks come back to isStale and getBitmap. The view map holds its keys
 * weakly, so views that are released drop out, and it is synchronized because pool threads read it
 * while the UI thread writes it.
 */
package torberia.storierak.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads covers off the UI thread and shows them in a {@link BookImageView}. A bitmap comes from
 * the memory cache, then from the file of the view's name in the cache directory, then over HTTP
 * (which fills that file). imageToDisplay picks how BitmapDisplayTask shows it: 0 on a shelf, 1 as
 * it is, 2 at screen height.
 */
public class ImageLoader {
    Context context;
    MemoryCache memoryCache = new MemoryCache();
    /**
     * Work posted through this handler runs on the main looper, where views may be touched.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    int imageToDisplay;
    /**
     * The key each view was last given; a request for an older key is stale.
     */
    private Map<BookImageView, String> views = Collections.synchronizedMap(new WeakHashMap<BookImageView, String>());

    public ImageLoader(Context context) {
        this(context, 1);
    }

    public ImageLoader(Context context, int imageToDisplay) {
        this.context = context;
        this.imageToDisplay = imageToDisplay;
    }

    /**
     * The key is a URL, or a name already in the cache.
     */
    public void displayImage(String key, BookImageView view) {
        // Recorded before the task runs, so a later request for the same view makes this one
        // stale.
        views.put(view, key);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new BitmapLoadTask(this, new ImageRequest(this, key, view)));
    }

    boolean isStale(ImageRequest request) {
        String key = views.get(request.view);
        // A view with no entry also counts as stale; keys are compared with equals.
        return key == null || !key.equals(request.key);
    }

    /**
     * Returns null when the image can be had from none of the three.
     */
    Bitmap getBitmap(BookImageView view, String key) {
        // Both caches are keyed by view.name, not by the URL, so views with the same name share
        // one image.
        Bitmap bitmap = memoryCache.get(view.name);
        if (bitmap != null) {
            return bitmap;
        }
        File file = new File(context.getCacheDir(), view.name);
        // Only a missing file starts a download; a file that exists is decoded as it is.
        if (!file.exists()) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(key).openConnection();
                // Connecting and reading each give up after 20 seconds.
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int size;
                while ((size = in.read(buffer)) != -1) {
                    out.write(buffer, 0, size);
                }
                out.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the partly written file is deleted, so a later call downloads
                // again instead of decoding a broken file.
                file.delete();
                return null;
            }
        }
        // decodeFile returns null when the file cannot be decoded; this method does not put the
        // result into memoryCache.
        return BitmapFactory.decodeFile(file.getPath());
    }
}
