/*
 * Sets up each Robolectric test of the app and supplies the device-side helpers the tests share.
 * start clears the BookLibrary and StoryCaseApi state that outlives a test, then starts
 * StandInServer and hands it back for the test to stop. install lays a book's files into the app's
 * files directory and builds its index thumbnails. bindCheckoutService and addCamera register
 * components the shadows otherwise lack, and takePicture delivers a camera result. drag, onScreen
 * and await drive views, locate them and pump the main looper until a condition holds.
 */
package torberia.storierak;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.mobile.connect.service.PWConnectService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import torberia.storierak.rest.Book;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What each test of the app starts from, and the device's parts that the tests and the start runner
 * share. The app's singletons outlive a test in Robolectric, and BookLibrary.initialize keeps a list
 * whose file is missing, so what an earlier test left is forgotten first.
 */
public final class TestApp {

    /** Resets the singletons and starts the stand-in server with the app pointed at it. */
    public static StandInServer start() {
        BookLibrary library = BookLibrary.getInstance();
        // The book list and id sets are nulled rather than cleared, so an initialize that keeps an
        // existing list finds nothing left from an earlier test.
        library.books = null;
        // One chained assignment sets all three id sets to null.
        library.purchasedBookIds = library.downloadedBookIds = library.downloadingBookIds = null;
        library.sessionMap = null;
        // The audio flags go back to false, so a test that sets hasOHondAudio cannot change which
        // registration pages the next test sees.
        library.isHighDensity = library.hasOHondAudio = library.hasDrieVarkiesAudio = false;
        // A request an earlier test left unanswered would hold up the queues.
        StoryCaseApi.getInstance().cmsRequestsInProgress.clear();
        StoryCaseApi.getInstance().s3ImageRequestsInProgress.clear();
        // The singletons are reset before the server starts, so nothing from an earlier test can
        // act on the new server's answers.
        StandInServer server = StandInServer.start();
        server.pointAppAtMe();
        return server;
    }

    /**
     * Puts a book of the stand-in on the device as its download leaves it: its folder, and a
     * thumbnail for each page of its index.
     */
    public static void install(Context context, Book book) throws IOException {
        // Example: a fileName of B copies stubs/data/books/B, taken relative to the working
        // directory, into files/B/B, a folder nested inside one of the same name.
        Path from = Paths.get("stubs/data/books", book.fileName);
        Path to = context.getFilesDir().toPath().resolve(book.fileName + "/" + book.fileName);
        // Files.walk yields the root first and every parent before its children;
        // try-with-resources closes the underlying directory stream.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Directories are never copied as such; each one is made as the parent of the
                // entries beneath it.
                Files.createDirectories(to.resolve(from.relativize(p)).getParent());
                // Files.copy with no options throws if the target exists, so a book is installed
                // at most once per files directory.
                if (Files.isRegularFile(p))
                    Files.copy(p, to.resolve(from.relativize(p)));
            }
        }
        for (LinkedHashMap index : book.pageIndexes) {
            String n = index.get("page_number").toString();
            Files.copy(to.resolve("Pages/" + book.fileName + n + "@e.png"),
                    to.resolve("Pages/" + book.fileName + "Index" + n + "@eindex.png"));
        }
    }

    /** Robolectric hands no binder to bindService; this binds the checkout's service as the system would. */
    public static void bindCheckoutService() {
        // The binder comes from onBind(null) on a Robolectric-built PWConnectService. Registering
        // it under that ComponentName hands it to any later bindService for the component, so this
        // must run before the code under test binds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PWConnectService.class),
                Robolectric.setupService(PWConnectService.class).onBind(null));
    }

    /** Puts a camera app on the device, which a tap on a book's dedication photo asks for. */
    public static void addCamera() {
        // The package and class names only identify the activity within the shadow package
        // manager.
        ComponentName camera = new ComponentName("camera", "camera.Take");
        IntentFilter takes = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit activity intents resolve only against filters that carry CATEGORY_DEFAULT.
        takes.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity is registered first, so the filter added next has an activity to attach to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, takes);
    }

    /** The camera app's answer to an image-capture request without EXTRA_OUTPUT: a small red picture in "data". */
    public static void takePicture(Activity activity, Intent request) {
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // receiveResult delivers RESULT_OK and the extra to the activity's onActivityResult,
        // matched to the given request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    /** A finger put down on the view at (x1, y1), moved to (x2, y2) and lifted; the same point taps. */
    public static void drag(View view, float x1, float y1, float x2, float y2) {
        // All three events share the down time t and are stamped 0, 50 and 100 ms after it without
        // advancing the clock. The move jumps to the end point in one step.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Where the view lies in its window. */
    public static Rect onScreen(View view) {
        int[] at = new int[2];
        // Example: a 100×50 view whose top-left corner is at (10, 20) gives Rect(10, 20, 110, 70).
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Runs the main looper until the condition holds, for thirty seconds at most, and asserts it. */
    public static void await(Callable<Boolean> done) throws Exception {
        // 1500 rounds of 20 ms each is about 30 s of real time. The condition is checked before
        // every sleep, so one that already holds returns at once. The sleep lets background
        // threads, such as server replies, make progress, and idle runs what they posted to the
        // paused main looper.
        for (int i = 0; i < 1500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is called once more after the loop, so a timeout fails here instead of
        // passing silently.
        assertTrue(done.call());
    }
}
