/*
 * Drives BookActivity under Robolectric in a landscape window, checking what the reader shows and
 * plays while paging, reading aloud and editing a book. setUp serves the catalogue through
 * TestApp.start and initializes the BookLibrary and StoryCaseApi singletons from a plain host
 * activity. It then waits for the store books and installs books 3 and 5 as bought and downloaded.
 * Each test opens a book by id, acts through touches and clicks that advance the main looper's
 * virtual clock, and compares image views with page files decoded from disk. Real sleeps serve
 * only where the app waits on a background request.
 */
package torberia.storierak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;
import torberia.storierak.rest.Book;
import torberia.storierak.views.HorizontalListView;

/**
 * Reading a downloaded book of the stand-in: Hansie en Grietjie (3, double-page) and O Hond (5,
 * single-page), with the catalogue from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi") // the README's window
public class BookActivityTest {
    StandInServer server;
    Activity host;
    ActivityController<BookActivity> controller;
    BookActivity book;

    @Before
    public void setUp() throws Exception {
        // Every audio file reports 3000 ms of playing time and no preparation delay, so the
        // read-aloud timings below follow in virtual time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(3000, 0));
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing page decodes to null, as on a device
        server = TestApp.start();
        host = Robolectric.setupActivity(Activity.class);
        BookLibrary.getInstance().initialize(host);
        StoryCaseApi.getInstance().initialize(host, null);
        StoryCaseApi.getInstance().requestStoreBooks();
        // Polls up to 200 times with 50 ms sleeps, ten seconds of real time, until the catalogue
        // request has filled the library's books.
        for (int i = 0; i < 200 && BookLibrary.getInstance().books.isEmpty(); i++)
            waitFor(50);
        install(3);
        install(5);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Puts the book where its download leaves it: pages, audio and page thumbnails. */
    void install(int id) throws Exception {
        TestApp.install(host, BookLibrary.getInstance().findBook(id, null));
        // Besides placing the files, the id goes into the library's purchased and downloaded sets.
        BookLibrary.getInstance().purchasedBookIds.add(id);
        BookLibrary.getInstance().downloadedBookIds.add(id);
    }

    File page(String fileName, int page) {
        // Page files lie at filesDir/name/name/Pages/ followed by name, page number and "@e.png".
        return new File(host.getFilesDir(), fileName + "/" + fileName + "/Pages/" + fileName + page + "@e.png");
    }

    BookActivity open(int id) {
        controller = Robolectric.buildActivity(BookActivity.class, new Intent().putExtra("BOOK_ID", id)).setup();
        book = controller.get();
        // Two seconds of virtual time run what the activity posts on opening.
        idle(2000);
        return book;
    }

    void close() {
        // Runs the rest of the lifecycle so the next open gets a fresh instance; the dedication
        // test relies on what the book keeps across this close.
        controller.pause().stop().destroy();
        idle(100);
    }

    void idle(long ms) {
        // Advances the main looper's clock and runs every task due within ms; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets a background task of the app (a request to the stand-in) go on. */
    void waitFor(long ms) throws InterruptedException {
        // The real sleep gives the background request time; the short idle then runs what it
        // posted to the main looper.
        Thread.sleep(ms);
        idle(10);
    }

    /** Touches the screen over view v, from x1 to x2 (fractions of its width), as a finger would. */
    void touch(View v, float x1, float x2) {
        // The drag goes to the decor view in screen coordinates along the view's vertical centre.
        // Equal x1 and x2 make a tap, and one second of idling lets any turn it starts finish.
        Rect at = TestApp.onScreen(v);
        TestApp.drag(book.getWindow().getDecorView(), at.left + x1 * at.width(), at.exactCenterY(),
                at.left + x2 * at.width(), at.exactCenterY());
        idle(1000);
    }

    void swipe(boolean forward) {
        // A forward swipe drags right to left across the pager, from 80% to 20% of its width; a
        // backward swipe does the reverse.
        touch(book.findViewById(R.id.pager), forward ? 0.8f : 0.2f, forward ? 0.2f : 0.8f);
    }

    /** True when the image view shows the given page of the open book. */
    boolean shows(int viewId, int page) {
        ImageView v = book.findViewById(viewId);
        // The expected bitmap is decoded afresh from the page file and compared pixel for pixel
        // with sameAs, so a view showing any other page fails.
        Bitmap expected = BitmapFactory.decodeFile(page(book.book.fileName, page).getPath());
        return v.getDrawable() instanceof BitmapDrawable
                && expected.sameAs(((BitmapDrawable) v.getDrawable()).getBitmap());
    }

    void click(int viewId) {
        book.findViewById(viewId).performClick();
        idle(500);
    }

    String playing() {
        assertTrue(book.mp.isPlaying());
        // The data source string is compared with audio(page), which is built from an absolute
        // file path the same way.
        return shadowOf(book.mp).getDataSource().toString();
    }

    String audio(int page) {
        String fn = book.book.fileName;
        // Page 0 maps to the file ending APTitle.mp3; page n maps to AP, then n, then .mp3.
        return DataSource.toDataSource(new File(host.getFilesDir(), fn + "/" + fn + "/Audio/" + fn + "AP"
                + (page == 0 ? "Title" : "" + page) + ".mp3").getAbsolutePath()).toString();
    }

    @Test
    public void opensOnItsPagesWithTheIndex() {
        open(3);
        // Book 3 opens on the spread of pages 0 and 1 with three index entries. Book 5 then shows
        // page 0 alone, with its left page container's parent gone and two entries.
        assertTrue(shows(R.id.iv_left_page_image, 0) && shows(R.id.iv_right_page_image, 1));
        assertEquals("Hansie en Grietjie", ((TextView) book.findViewById(R.id.tv_book_title)).getText().toString());
        assertEquals(3, ((HorizontalListView) book.findViewById(R.id.hlv_book_index)).getChildCount());
        assertEquals(View.VISIBLE, book.findViewById(R.id.sv_dialog).getVisibility());
        // The layout must fit the configured 1024×768 window: the spread lies above the dialog
        // area, and every index button ends within the screen height.
        assertTrue("the spread lies above the index", TestApp.onScreen(book.findViewById(R.id.pager)).bottom
                <= TestApp.onScreen(book.findViewById(R.id.sv_dialog)).top);
        int screen = book.getWindow().getDecorView().getHeight();
        for (int button : new int[] {R.id.ib_home, R.id.btn_lees_self, R.id.btn_lees_vir_my, R.id.btn_lees_en_blaai, R.id.acknowledgementsB})
            assertTrue("the index shows whole", TestApp.onScreen(book.findViewById(button)).bottom <= screen);
        close();

        open(5);
        assertTrue(shows(R.id.iv_right_page_image, 0));
        assertEquals(View.GONE, ((View) book.findViewById(R.id.iv_left_page_image_containerLL).getParent()).getVisibility());
        assertEquals(2, ((HorizontalListView) book.findViewById(R.id.hlv_book_index)).getChildCount());
    }

    @Test
    public void aThumbnailJumpsToItsPage() {
        open(3);
        HorizontalListView index = book.findViewById(R.id.hlv_book_index);
        // Index entry i opens the spread starting at page 2i: entry 2 shows pages 4 and 5, and
        // entry 1 shows pages 2 and 3.
        touch(index.getChildAt(2), 0.5f, 0.5f);
        assertTrue(shows(R.id.iv_left_page_image, 4) && shows(R.id.iv_right_page_image, 5));
        touch(index.getChildAt(1), 0.5f, 0.5f);
        assertTrue(shows(R.id.iv_left_page_image, 2) && shows(R.id.iv_right_page_image, 3));
    }

    @Test
    public void aSwipeTurnsAPageBothWays() {
        open(5);
        // Swiping back on the first page leaves it shown.
        swipe(false);
        assertTrue("no page before the first", shows(R.id.iv_right_page_image, 0));
        swipe(true);
        assertTrue(shows(R.id.iv_right_page_image, 1));
        // After a forward swipe, the page before stays loaded in the prev view, ready for a
        // backward turn.
        assertTrue("the page before waits behind", shows(R.id.iv_prev_right_page_image, 0));
        // Forward then back returns to page 1, and one more back swipe reaches page 0.
        swipe(true);
        swipe(false);
        assertTrue(shows(R.id.iv_right_page_image, 1));
        swipe(false);
        assertTrue(shows(R.id.iv_right_page_image, 0));
        close();

        open(3);
        swipe(true);
        assertTrue(shows(R.id.iv_left_page_image, 2) && shows(R.id.iv_right_page_image, 3));
        // Past the first spread the first_pageRL layer is hidden, and it shows again on return.
        assertTrue("the next spread waits beneath", shows(R.id.iv_next_left_page_image, 4) && shows(R.id.iv_next_right_page_image, 5));
        assertEquals(View.INVISIBLE, book.findViewById(R.id.first_pageRL).getVisibility());
        swipe(false);
        assertTrue(shows(R.id.iv_left_page_image, 0) && shows(R.id.iv_right_page_image, 1));
        assertEquals(View.VISIBLE, book.findViewById(R.id.first_pageRL).getVisibility());
    }

    @Test
    public void theReadingButtonsDoAsTheySay() {
        open(5);
        // btn_lees_vir_my relabels itself and plays the title audio on page 0, then page 1's audio
        // once swiped. After 10 s the 3 s audio has ended, but no page has turned.
        click(R.id.btn_lees_vir_my);
        assertEquals("Wag", ((Button) book.findViewById(R.id.btn_lees_vir_my)).getText().toString());
        assertEquals(audio(0), playing());
        swipe(true);
        assertEquals(audio(1), playing());
        idle(10000);
        assertTrue("Lees vir my turns no page", shows(R.id.iv_right_page_image, 1));

        // btn_lees_en_blaai restores the other button's label, turns to page 2 at once and plays
        // its audio. After 10 s of virtual time the book has moved on to page 3.
        click(R.id.btn_lees_en_blaai);
        assertEquals("Lees vir my", ((Button) book.findViewById(R.id.btn_lees_vir_my)).getText().toString());
        assertTrue(shows(R.id.iv_right_page_image, 2));
        assertEquals(audio(2), playing());
        idle(10000);
        assertTrue(shows(R.id.iv_right_page_image, 3));

        // btn_lees_self leaves book.mp in state END. It stays there after a swipe back and a 10 s
        // wait, and the page does not move on.
        click(R.id.btn_lees_self);
        assertEquals("Lees en blaai vir my", ((Button) book.findViewById(R.id.btn_lees_en_blaai)).getText().toString());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(book.mp).getState());
        swipe(false);
        idle(10000);
        assertTrue(shows(R.id.iv_right_page_image, 2));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(book.mp).getState());
        close();

        // A double-page book is read aloud and turned a spread at a time.
        open(3);
        // On a double-page book the turn goes to spread 2–3, whose pages are read in turn: 3100 ms
        // passes page 2's 3000 ms of audio, so page 3's audio plays next.
        click(R.id.btn_lees_en_blaai);
        assertTrue(shows(R.id.iv_left_page_image, 2) && shows(R.id.iv_right_page_image, 3));
        assertEquals(audio(2), playing());
        idle(3100);
        assertEquals(audio(3), playing());
    }

    @Test
    public void theHelpShowsOnTheFirstTwoReadsOnly() {
        for (int read = 1; read <= 3; read++) {
            // The reads alternate books 3, 5 and 3, so the count that decides the help spans
            // books: it shows on reads one and two only.
            open(read == 2 ? 5 : 3);
            assertEquals("read " + read, read <= 2,
                    book.getFragmentManager().findFragmentByTag("storierak.HelpIndexDialog") != null);
            close();
        }
    }

    @Test
    public void aDedicationAndAPhotoSurviveClosingAndReopening() {
        open(3);
        TextView dedication = book.findViewById(R.id.et_tik_hier);
        dedication.requestFocus();
        dedication.setText("Vir Anna, van Ouma");
        // Tapping the back area after editing the dedication keeps the book open.
        click(R.id.rl_book_back);
        assertFalse(book.isFinishing());

        // With a camera added, tapping the photo starts ACTION_IMAGE_CAPTURE for a result, and
        // TestApp.takePicture answers that request.
        TestApp.addCamera();
        touch(book.findViewById(R.id.civ_photo), 0.5f, 0.5f);
        Intent asked = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        TestApp.takePicture(book, asked);

        // Closing and reopening twice shows the dedication and photo survive repeated reopening,
        // not just the first.
        for (int reopened = 1; reopened <= 2; reopened++) {
            close();
            open(3);
            assertEquals("Vir Anna, van Ouma", ((TextView) book.findViewById(R.id.et_tik_hier)).getText().toString());
            ImageView shown = book.findViewById(R.id.civ_photo);
            assertTrue(shown.getDrawable() instanceof BitmapDrawable);
            // The pixel checked is the one the picture from takePicture carries.
            assertEquals(0xFFFF0000, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(10, 10));
        }
    }

    @Test
    public void theAcknowledgementsOpenAndClose() {
        open(3);
        View list = book.findViewById(R.id.hlv_book_index);
        View text = book.findViewById(R.id.acknowledgementsSV);
        assertTrue(((TextView) book.findViewById(R.id.acknowledgementsTV)).getText().toString().startsWith("Met dank"));
        // The button swaps the index for the acknowledgements text; tapping the text swaps them
        // back.
        click(R.id.acknowledgementsB);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
        click(R.id.acknowledgementsTV);
        assertEquals(View.INVISIBLE, text.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void atTheEndARecommendedBookShowsAndOpensItsPreview() throws Exception {
        open(3);
        Book recommended = book.recommendations.get(0);
        // The recommended book must not be downloaded already.
        assertFalse(BookLibrary.getInstance().downloadedBookIds.contains(recommended.bookId));
        // Waits up to ten seconds of real time for the recommendation's cover file to be fetched
        // in the background.
        for (int i = 0; i < 200 && !new File(book.recommendation1CoverImagePath).exists(); i++)
            waitFor(50);
        // Three forward swipes pass spreads 2–3 and 4–5 and land on the recommendation after the
        // last page; a fourth swipe leaves it in place.
        for (int i = 0; i < 3; i++)
            swipe(true);
        View cover = book.findViewById(R.id.iv_right_page_image_recommendationIV);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(recommended.title, ((TextView) book.findViewById(R.id.iv_right_page_image_recommendationTV)).getText().toString());
        swipe(true);
        assertEquals("no page after the recommendation", View.VISIBLE, cover.getVisibility());

        final Intent[] sent = new Intent[1];
        // The receiver is registered before the tap, so the ShowBookRecommendation broadcast,
        // delivered while touch idles the looper, is caught.
        LocalBroadcastManager.getInstance(book).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent[0] = intent;
            }
        }, new IntentFilter("ShowBookRecommendation"));
        touch(cover, 0.5f, 0.5f);
        assertTrue(book.isFinishing());
        assertNotNull(sent[0]);
        // Tapping the cover finishes the reader and broadcasts the recommended book's file name.
        assertEquals(recommended.fileName, sent[0].getStringExtra("RecommendationFilename"));
    }

    @Test
    public void aPickInTheIndexKeepsLeesEnBlaaiAtAPageInTenSeconds() {
        open(5);
        click(R.id.btn_lees_en_blaai);
        // Picking entry 0 during btn_lees_en_blaai shows page 0, and turning continues from there:
        // after 10 s the book is on page 1.
        touch(((HorizontalListView) book.findViewById(R.id.hlv_book_index)).getChildAt(0), 0.5f, 0.5f);
        assertTrue(shows(R.id.iv_right_page_image, 0));
        idle(10000);
        assertTrue(shows(R.id.iv_right_page_image, 1));
    }

    /**
     * The index hands on the page its entry names, which may be the right page of a spread; naming
     * one of the spread shown leaves the book on that odd page.
     */
    @Test
    public void anOddPageFromTheIndexOpensItsSpread() {
        open(3);
        // On spread 0–1, page 3 turns forward to spread 2–3.
        book.onIndexPageSelected(3);
        idle(1000);
        // Page 3 again names the shown spread, and 5 follows with no idle between, so the turn
        // toward 4–5 is already under way.
        book.onIndexPageSelected(3);
        book.onIndexPageSelected(5);
        assertTrue("the turn uncovers the chosen spread", shows(R.id.iv_next_left_page_image, 4)
                && shows(R.id.iv_next_right_page_image, 5));
        idle(1000);
        assertTrue(shows(R.id.iv_left_page_image, 4) && shows(R.id.iv_right_page_image, 5));
        // Page 5 and then 1 turn backward, with spread 0–1 coming in through the prev views.
        book.onIndexPageSelected(5);
        book.onIndexPageSelected(1);
        assertTrue("the turn brings in the chosen spread", shows(R.id.iv_prev_left_page_image, 0)
                && shows(R.id.iv_prev_right_page_image, 1));
        idle(1000);
        assertTrue(shows(R.id.iv_left_page_image, 0) && shows(R.id.iv_right_page_image, 1));
    }

    @Test
    public void aMissingThumbnailLeavesTheIndexWhole() {
        // Deleting one index thumbnail file does not drop its entry: the index still has three
        // children.
        new File(host.getFilesDir(), "HansieEnGrietjie/HansieEnGrietjie/Pages/HansieEnGrietjieIndex2@eindex.png").delete();
        open(3);
        assertEquals(3, ((HorizontalListView) book.findViewById(R.id.hlv_book_index)).getChildCount());
    }
}
