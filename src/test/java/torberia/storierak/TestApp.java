package torberia.storierak;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import standin.StandInServer;
import torberia.storierak.rest.Book;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What each test of the app starts from. The app's singletons outlive a test in Robolectric, and
 * BookLibrary.initialize keeps a list whose file is missing, so what an earlier test left is
 * forgotten first.
 */
public final class TestApp {

    /** Resets the singletons and starts the stand-in server with the app pointed at it. */
    public static StandInServer start() {
        BookLibrary library = BookLibrary.getInstance();
        library.books = null;
        library.purchasedBookIds = library.downloadedBookIds = library.downloadingBookIds = null;
        library.sessionMap = null;
        library.isHighDensity = library.hasOHondAudio = library.hasDrieVarkiesAudio = false;
        // A request an earlier test left unanswered would hold up the queues.
        StoryCaseApi.getInstance().cmsRequestsInProgress.clear();
        StoryCaseApi.getInstance().s3ImageRequestsInProgress.clear();
        StandInServer server = StandInServer.start();
        server.pointAppAtMe();
        return server;
    }

    /**
     * Puts a book of the stand-in on the device as its download leaves it: its folder, and a
     * thumbnail for each page of its index.
     */
    public static void install(Context context, Book book) throws IOException {
        Path from = Paths.get("stubs/data/books", book.fileName);
        Path to = context.getFilesDir().toPath().resolve(book.fileName + "/" + book.fileName);
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.createDirectories(to.resolve(from.relativize(p)).getParent());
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

    /** Runs the main looper until the condition holds, for ten seconds at most, and asserts it. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
