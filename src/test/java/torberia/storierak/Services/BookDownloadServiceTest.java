/*
 * Tests BookDownloadService under Robolectric. setUp starts the server through TestApp and
 * initializes the BookLibrary singleton with a plain Activity. It then adds one catalogue book, id
 * 14, and creates the service through a ServiceController. The download helper runs the work in a
 * fixed order: enqueue records a start intent on the activity, that intent goes straight to
 * onHandleIntent on the test thread, and the main looper then advances three seconds so that
 * posted notification and broadcast work runs. Results are read from the shadow
 * NotificationManager and from the library's downloading and downloaded id sets.
 */
package torberia.storierak.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.StandInServer;
import torberia.storierak.BookLibrary;
import torberia.storierak.TestApp;
import torberia.storierak.rest.Book;
import torberia.storierak.settings.BookUnzipper;

@RunWith(RobolectricTestRunner.class)
public class BookDownloadServiceTest {
    StandInServer server;
    Activity activity;
    Book book;
    /**
     * A controller, not a started service, so each test calls onHandleIntent itself and decides
     * when destroy runs.
     */
    ServiceController<BookDownloadService> service;
    ShadowNotificationManager notifications;

    /** A book of the catalogue (Drie Varkies) in the library, and the download service made. */
    @Before
    public void setUp() {
        server = TestApp.start();
        BookLibrary library = BookLibrary.getInstance();
        activity = Robolectric.setupActivity(Activity.class);
        // The library is a shared singleton, so the download of id 14 is expected to find the Book
        // added below through it.
        library.initialize(activity);
        book = new Book();
        book.bookId = 14;
        book.fileName = "DrieVarkies";
        book.title = "Drie Varkies";
        book.pageCount = 6;
        library.books.add(book);
        // Only onCreate runs here; no start command is delivered, because download() passes the
        // intent by hand.
        service = Robolectric.buildService(BookDownloadService.class).create();
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    /**
     * Enqueues, runs and settles one download, so the assertions that follow see its final
     * notifications and library state.
     */
    void download(int bookId) {
        BookDownloadService.enqueue(activity, bookId, activity);
        // getNextStartedService removes the intent that enqueue recorded, so each call consumes
        // exactly one, and onHandleIntent runs the whole download synchronously before the looper
        // is advanced.
        service.get().onHandleIntent(shadowOf(activity).getNextStartedService());
        // Runs main-looper tasks due within three seconds of fake time, such as updates posted
        // during the download.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void aDownloadFromAStoppedServerFailsAndTheTickerStops() {
        // With the server stopped before the download, every request from the service fails to
        // connect.
        server.stop();
        download(14);
        service.destroy(); // as the service stops once its intent is handled
        Notification failure = notifications.getNotification(321974154);
        assertTrue(failure.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Boek aflaai onsuksesvol"));
        // Checking this id both now and after three more seconds of looper time shows that nothing
        // posts it again once the service is destroyed.
        assertNull(notifications.getNotification(325794154));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(notifications.getNotification(325794154));
        // A failed download must leave the book in neither set, so the shelf neither shows it in
        // progress nor lists it.
        assertFalse(BookLibrary.getInstance().downloadingBookIds.contains(14));
        assertFalse(BookLibrary.getInstance().downloadedBookIds.contains(14));
    }

    /** Unzip progress is a share of the entries (85 at the end); every indexed page gets its thumbnail. */
    @Test
    public void unzipProgressIsAPercentageAndEveryPageGetsAThumbnail() throws Exception {
        File zip = new File(activity.getCacheDir(), "T.zip");
        // Three entries: one directory and two files of 5000 zero bytes each.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("T/"));
        for (String name : new String[] {"T/a.png", "T/b.png"}) {
            out.putNextEntry(new ZipEntry(name));
            out.write(new byte[5000]);
        }
        out.close();
        // Extracts into files/T/; entry paths keep their own T/ prefix, so T/b.png lands at
        // files/T/T/b.png.
        new BookUnzipper("T.zip", activity.getFilesDir() + "/T/", false, activity, zip.getPath(), service.get()).extract();
        assertEquals(85, service.get().progress);
        // A length of 5000 shows that the entry's bytes were copied, not only that the file was
        // created.
        assertEquals(5000, new File(activity.getFilesDir(), "T/T/b.png").length());

        // As WebRequestTask fills the index when the catalogue gives none: every page, 0 to 5.
        book.pageIndexes = new ArrayList<LinkedHashMap>();
        // pageCount is 6, so the index lists page numbers 0 to 5.
        for (int i = 0; i < book.pageCount; i++) {
            LinkedHashMap page = new LinkedHashMap();
            page.put("page_number", i);
            book.pageIndexes.add(page);
        }
        download(14);
        for (int i = 0; i < book.pageCount; i++)
            assertTrue("page " + i, new File(activity.getFilesDir(), "DrieVarkies/DrieVarkies/Pages/DrieVarkiesIndex" + i + "@eindex.png").exists());
        assertTrue(BookLibrary.getInstance().downloadedBookIds.contains(14));
    }

    /** A page that the catalogue's index lists but the book lacks loses only its thumbnail. */
    @Test
    public void aListedPageMissingFromTheBookLeavesOutOnlyItsThumbnail() {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, a missing file decodes to null
        book.pageIndexes = new ArrayList<LinkedHashMap>();
        // Page 9 is past the book's 6 pages and is listed first, so page 2's thumbnail is made
        // only if the failure on 9 does not end the loop.
        for (int n : new int[] {9, 2}) {
            LinkedHashMap page = new LinkedHashMap();
            page.put("page_number", n);
            book.pageIndexes.add(page);
        }
        download(14);
        assertTrue(new File(activity.getFilesDir(), "DrieVarkies/DrieVarkies/Pages/DrieVarkiesIndex2@eindex.png").exists());
        assertTrue(BookLibrary.getInstance().downloadedBookIds.contains(14));
    }

    /** A corrupt entry stops the unzipping: the partly unzipped book fails and is not taken as downloaded. */
    @Test
    public void aCorruptZipFailsTheBook() throws Exception {
        BookLibrary.getInstance().hasDrieVarkiesAudio = true; // so its zip is the one on the device
        // An empty index needs no thumbnails, so the only failure this test can cause is the
        // corrupt entry.
        book.pageIndexes = new ArrayList<LinkedHashMap>();
        byte[] page = new byte[5000];
        // A fixed seed gives the same bytes on every run; random bytes barely compress, so the
        // page data fills the middle of the archive.
        new Random(1).nextBytes(page);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        out.putNextEntry(new ZipEntry("DrieVarkies/"));
        out.putNextEntry(new ZipEntry("DrieVarkies/Pages/"));
        out.putNextEntry(new ZipEntry("DrieVarkies/Pages/DrieVarkies0@e.png"));
        out.write(page);
        out.close();
        byte[] zip = bytes.toByteArray();
        zip[zip.length / 2] ^= 1; // a byte of the page
        // Placed in filesDir under the book's file name, where the service takes it instead of
        // fetching one.
        Files.write(new File(activity.getFilesDir(), "DrieVarkies.zip").toPath(), zip);
        download(14);
        // Destroyed before the check, as the first test does, so the final notification state is
        // read.
        service.destroy();
        Notification failure = notifications.getNotification(321974154);
        assertTrue(failure.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Boek aflaai onsuksesvol"));
        assertFalse(BookLibrary.getInstance().downloadedBookIds.contains(14));
    }
}
