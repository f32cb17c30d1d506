package torberia.storierak;

import standin.StandInServer;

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
}
