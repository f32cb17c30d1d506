/*
 * Tests StorierakActivity's main paths against the server started in setUp: first-start
 * registration, shelf progress from broadcasts and opening a book, a store that fills once the
 * catalogue arrives, request failures, push messages in the foreground and in the background, a
 * book recommendation, and the back button. start stores a user_id when one is given and builds
 * the activity through setup. With no user_id stored, the activity shows registration. waitFor
 * polls a condition while draining the main looper, so callbacks from work on other threads reach
 * the UI. catalogueArrived waits until StoryCaseApi has no CMS request in flight and book 14 is
 * known.
 */
package torberia.storierak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;
import torberia.storierak.Services.BookDownloadService;
import torberia.storierak.fragments.RegistrationFragment;
import torberia.storierak.rest.ApiClient;
import torberia.storierak.rest.Book;
import torberia.storierak.settings.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class StorierakActivityTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestApp.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private StorierakActivity start(String userId, Intent intent) {
        // A null userId writes nothing, so no user_id is stored and the activity shows
        // registration.
        if (userId != null)
            app.getSharedPreferences("StorierakActivity", Context.MODE_PRIVATE).edit().putString("user_id", userId).commit();
        return Robolectric.buildActivity(StorierakActivity.class, intent).setup().get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is tried before each 50 ms sleep, so one already true costs nothing; 200
        // rounds give about 10 seconds at most.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so running out of time fails the test
        // rather than passing silently.
        assertTrue(condition.call());
    }

    private static void catalogueArrived() throws Exception {
        // Both checks are needed: book 14 shows that the catalogue reply was parsed, and the empty
        // set shows that no CMS request is still outstanding.
        waitFor(() -> StoryCaseApi.getInstance().cmsRequestsInProgress.isEmpty()
                && BookLibrary.getInstance().findBook(14, null) != null);
    }

    private static Intent push(String message) {
        // Builds a GCM receive broadcast for the app's package, with the message inside the
        // alert's JSON. The message is inserted unescaped, so it must not contain quotes.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("torberia.storierak")
                .putExtra("alert", "{\"data\":{\"message\":\"" + message + "\"}}");
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void firstStartShowsRegistrationAndAfterItTheShelfPushTokenAndFreeBookDownload() throws Exception {
        // No user_id is stored, so the registration fragment is shown.
        StorierakActivity a = start(null, null);
        assertNotNull(a.getFragmentManager().findFragmentByTag(RegistrationFragment.TAG));

        // What RegistrationTask does: the profile is made, Sisi (7) bought, the catalogue asked for
        // (here answered after onRegistered).
        String reply = ApiClient.registerProfile("Anna", "2012-05-03", "2", "7", "anna@example.com", app);
        String userId = ApiClient.extractJsonValue(reply, "id");
        // The reply's other strings follow their colons without a space.
        assertEquals("anna@example.com", ApiClient.extractJsonValue(reply, "email"));
        // Marks Sisi as bought before onRegistered, as RegistrationTask would.
        BookLibrary.getInstance().purchasedBookIds.add(7);
        a.onRegistered(userId);
        // Lets the fragment removal posted by onRegistered run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.getFragmentManager().findFragmentByTag(RegistrationFragment.TAG));
        a.refreshBooks();

        // The free book downloads once the catalogue names it; the GCM token lands in the profile.
        catalogueArrived();
        // The first service started is the download of the free book 7, named in the extra.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(BookDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(7, download.getIntExtra("torberia.storierak.Services.extra.BOOK_ID", 0));
        // The token returned by registration must be the one stored as push_device_ids in the
        // session's PushToken entry.
        final String token = GoogleCloudMessaging.getInstance(app).register("any");
        waitFor(() -> BookLibrary.getInstance().sessionMap.get("PushToken") != null);
        assertEquals(token, ((JSONObject) BookLibrary.getInstance().sessionMap.get("PushToken")).getString("push_device_ids"));
    }

    @Test
    public void shelfShowsDownloadProgressThenTheBookWhichOpens() throws Exception {
        StorierakActivity a = start("1", null);
        assertNull(a.getFragmentManager().findFragmentByTag(RegistrationFragment.TAG));
        catalogueArrived();
        GridView shelf = (GridView) a.findViewById(R.id.shelfGV);
        assertEquals(0, shelf.getAdapter().getCount());

        // A progress broadcast makes the shelf's progress text show the info followed by a space
        // and the percentage, e.g. "... 40%".
        app.sendBroadcast(new Intent("torberia.storierak.bookdownloaddone")
                .putExtra("torberia.storierak.DOWNLOAD_PROGRESS_INFO", "O Hond - Besig om boek af te laai...")
                .putExtra("torberia.storierak.DOWNLOAD_PROGRESS", 40));
        shadowOf(Looper.getMainLooper()).idle();
        TextView progress = (TextView) a.findViewById(R.id.shelf_progressTV);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("O Hond - Besig om boek af te laai... 40%", progress.getText().toString());

        // The download of O Hond (5) ends: its files are there and it is listed as downloaded.
        for (String suffix : new String[] {"", "@2x"}) {
            File marker = new File(app.getFilesDir(), "OHond/OHond/Memory/OHondGameMemory4Piece1" + suffix + ".png");
            marker.getParentFile().mkdirs();
            marker.createNewFile();
        }
        BookLibrary.getInstance().downloadedBookIds.add(5);
        // The done broadcast hides the progress text and reloads the grid with the downloaded
        // book.
        app.sendBroadcast(new Intent("torberia.storierak.bookdownloaddone").putExtra(BookDownloadService.progressDoneKey, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(1, shelf.getAdapter().getCount());
        assertEquals("O Hond", shelf.getAdapter().getItem(0));

        // Tapping item 0 starts BookActivity with that book's id, 5.
        shelf.performItemClick(null, 0, 0);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(5, opened.getIntExtra("BOOK_ID", 0));
    }

    @Test
    public void openStoreListsTheStandInCatalogue() throws Exception {
        StorierakActivity a = start("1", null);
        catalogueArrived();
        // The store opens before the catalogue is known, and shows it when it arrives.
        BookLibrary.getInstance().books.clear();
        a.findViewById(R.id.shelf_storeB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final StoreFragment store = (StoreFragment) a.getFragmentManager().findFragmentByTag(StoreFragment.TAG);
        assertTrue(store.shelves.isEmpty());
        // refreshBooks asks for the catalogue again; the store's shelves must then hold all five
        // titles, in any order and on any shelf.
        a.refreshBooks();
        final Set<String> expected = new HashSet<String>(Arrays.asList("Hansie en Grietjie", "O Hond", "Sisi", "Drie Varkies", "Rooikappie"));
        waitFor(() -> {
            Set<String> titles = new HashSet<String>();
            for (LinkedHashMap shelf : store.shelves)
                for (Book book : (ArrayList<Book>) shelf.get("Books"))
                    titles.add(book.title);
            return titles.equals(expected);
        });
    }

    @Test
    public void withoutTheNetworkTheRequestsEndAndTheCatalogueReportsItsFailure() throws Exception {
        StorierakActivity a = start("1", null);
        catalogueArrived();
        final List<String> failed = new ArrayList<String>();
        // Each failed web request is reported by a local broadcast, and its RequestName is
        // collected here.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                failed.add(intent.getStringExtra("RequestName"));
            }
        }, new IntentFilter("WebServiceFailed"));
        // Nothing listens on port 1; a cover is a reply that is not JSON.
        for (String url : new String[] {"http://127.0.0.1:1/api/", server.httpUrl() + "/storycase_books/OHondCover.png#"}) {
            StoryCaseApi.cmsUrl = url;
            a.refreshBooks();
        }
        waitFor(() -> failed.size() == 2);
        // Both failures are reported as the catalogue request.
        assertEquals(Arrays.asList("StoreBooks", "StoreBooks"), failed);

        // With the image endpoint unreachable, both image requests must still end and leave the
        // in-progress set empty.
        StoryCaseApi.s3Endpoint = "http://127.0.0.1:1";
        for (String key : new String[] {"OHondCover.png", "SisiCover.png"})
            StoryCaseApi.getInstance().requestImage(key, new File(app.getCacheDir(), key).getPath());
        waitFor(() -> StoryCaseApi.getInstance().s3ImageRequestsInProgress.isEmpty());
    }

    @Test
    public void pushReachesTheOpenAppAsAMessage() throws Exception {
        StorierakActivity a = start("1", null);
        // The shadow ActivityManager reports this activity at the top of the task, so the push is
        // shown as a dialog and no notification is posted.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = a.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        app.sendBroadcast(push("Nuwe boek in die winkel"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nuwe boek in die winkel", dialogMessage());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void pushInTheBackgroundPostsANotificationThatOpensTheApp() throws Exception {
        // No activity is running, so the push is posted as notification 1.
        app.sendBroadcast(push("Nuwe boek in die winkel"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // The notification's content intent targets StorierakActivity and carries the message that
        // shows once the activity starts with it.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(StorierakActivity.class.getName(), opens.getComponent().getClassName());

        start("1", opens);
        assertEquals("Nuwe boek in die winkel", dialogMessage());
    }

    @Test
    public void aRecommendationOpensItsPreview() throws Exception {
        StorierakActivity a = start("1", null);
        catalogueArrived();
        // BookActivity's recommendation, by file name, opens the preview of Drie Varkies (14).
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ShowBookRecommendation")
                .putExtra("RecommendationFilename", "DrieVarkies"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.getFragmentManager().findFragmentByTag(BookPreviewFragment.TAG));
    }

    @Test
    public void backGoesThroughRegistrationStepsThenTheBackStackThenCloses() throws Exception {
        StorierakActivity a = start(null, null);
        // Moves the registration flipper to its second page, so the first back returns to page 0.
        a.findViewById(R.id.btn_volgende).performClick();
        a.onBackPressed();
        assertEquals(0, ((ViewFlipper) a.findViewById(R.id.ll_registration_pages)).getDisplayedChild());
        assertFalse(a.isFinishing());
        // On the first registration page, back closes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        a = start("1", null);
        // For a registered user, settings is pushed on the back stack; back pops it first and
        // closes the activity only on the next press.
        a.findViewById(R.id.shelf_settingsB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.getFragmentManager().findFragmentByTag(SettingsFragment.TAG));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
