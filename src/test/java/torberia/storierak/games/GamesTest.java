/*
 * Tests the memory and puzzle games of book 5 against StandInServer's catalogue. openGames fills
 * BookLibrary from the server, optionally installs the book's files, opens BookActivity and taps
 * games. The helpers then drive GameSetupFragment with clicks followed by virtual main-looper
 * time. Media players are captured through ShadowMediaPlayer's create listener, so tests can check
 * which sound played and how it ended. Timers and the puzzle's render thread run on real time,
 * which is why Thread.sleep appears beside looper idling.
 */
package torberia.storierak.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import torberia.storierak.BookActivity;
import torberia.storierak.BookLibrary;
import torberia.storierak.R;
import torberia.storierak.Services.BookDownloadService;
import torberia.storierak.StoryCaseApi;
import torberia.storierak.TestApp;
import torberia.storierak.rest.Book;

/** The games of a downloaded book of the stand-in, opened from the book's index. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class GamesTest {
    /**
     * Players are added in creation order, and lastSound relies on that order.
     */
    final List<ShadowMediaPlayer> sounds = new ArrayList<>();
    StandInServer server;
    ActivityController<BookActivity> controller;
    Activity activity;
    GameSetupFragment games;

    @Before
    public void setUp() {
        // Each source reports a 60 s duration and no preparation delay, so idling 60000 ms later
        // plays every sound to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null, as on a device
        server = TestApp.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens O Hond (5) from the stand-in's catalogue, downloaded or with its files gone, and taps games on its index. */
    void openGames(boolean downloaded) throws Exception {
        // A plain Activity serves as the context for initializing the singletons.
        Activity host = Robolectric.setupActivity(Activity.class);
        BookLibrary.getInstance().initialize(host);
        // The list is emptied so the loop below ends only once requestStoreBooks has refilled it.
        BookLibrary.getInstance().books.clear();
        StoryCaseApi.getInstance().initialize(host, null);
        StoryCaseApi.getInstance().requestStoreBooks();
        // This waits up to 200 × 50 ms of real time; idle(10) runs the response handling that was
        // posted to the main looper.
        for (int i = 0; i < 200 && BookLibrary.getInstance().books.isEmpty(); i++) {
            Thread.sleep(50);
            idle(10);
        }
        Book book = BookLibrary.getInstance().findBook(5, null);
        // Without install the catalogue knows the book but its files are absent, which leads to
        // the download offer.
        if (downloaded)
            TestApp.install(host, book);
        // setup takes the activity through create, start and resume, with BOOK_ID 5 in its intent.
        controller = Robolectric.buildActivity(BookActivity.class, new Intent().putExtra("BOOK_ID", 5)).setup();
        activity = controller.get();
        // 2000 virtual ms let the book's delayed UI work finish before games is tapped.
        idle(2000);
        activity.findViewById(R.id.ib_games).performClick();
        idle(2000);
        // games stays null if no GameSetupFragment was added; gamesOpenFromTheIndex asserts
        // against that.
        for (Fragment f : activity.getFragmentManager().getFragments())
            if (f instanceof GameSetupFragment) games = (GameSetupFragment) f;
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // 700 virtual ms after each click let the posted and delayed UI work settle.
        idle(700);
    }

    ShadowMediaPlayer lastSound() {
        ShadowMediaPlayer s = sounds.get(sounds.size() - 1);
        // The newest player must be playing, not merely created.
        assertEquals(ShadowMediaPlayer.State.STARTED, s.getState());
        return s;
    }

    Button card(int x, int y) {
        // Card ids are column × 100 + row. Example: card(1, 0) has id 100 and card(0, 1) has id 1.
        return (Button) activity.findViewById(x * 100 + y);
    }

    /** Taps two cards and waits for the turn to end (the 1.3 s timer and the flips). */
    void turn(int[] a, int[] b) throws Exception {
        card(a[0], a[1]).performClick();
        card(b[0], b[1]).performClick();
        // The turn's timer runs on real time, so the sleep comes first. Then up to 100 rounds idle
        // the looper until both chosen cards are cleared.
        Thread.sleep(1300);
        for (int i = 0; i < 100 && (games.firstCard != null || games.secondCard != null); i++) {
            Thread.sleep(10);
            idle(500);
        }
        assertNull(games.secondCard);
    }

    @Test
    public void gamesOpenFromTheIndex() throws Exception {
        openGames(true);
        assertNotNull(games);
        assertEquals("O Hond", games.titleView.getText().toString());
        assertNotNull(games.matchButton.getDrawable());
        click(R.id.ib_gsPuzzle);
        // size3Label shows the largest size: 25 pieces for the puzzle and 12 cards for memory.
        assertEquals("25", games.size3Label.getText().toString());
        click(R.id.ib_gsMatch);
        assertEquals("12", games.size3Label.getText().toString());
    }

    @Test
    public void memoryKeepsPairsTurnsWrongPairsBackAndWins() throws Exception {
        openGames(true);
        int[] labels = {R.id.tv_gsNum1, R.id.tv_gsNum2, R.id.tv_gsNum3};
        for (int size = 0; size < 3; size++) {
            click(labels[size]);
            click(R.id.btn_gsBegin);
            // cards holds one value per column and row, and each value marks a pair.
            int cols = games.cards.length, rows = games.cards[0].length, pairs = cols * rows / 2;
            // The three sizes deal 4, 8 and 12 cards.
            assertEquals(new int[] {4, 8, 12}[size], cols * rows);
            List<List<int[]>> byValue = new ArrayList<>();
            for (int v = 0; v < pairs; v++) byValue.add(new ArrayList<>());
            // byValue holds the two positions of each value.
            for (int x = 0; x < cols; x++)
                for (int y = 0; y < rows; y++) byValue.get(games.cards[x][y]).add(new int[] {x, y});

            // The first cards of values 0 and 1 never match, giving a wrong turn.
            int[] a = byValue.get(0).get(0), b = byValue.get(1).get(0);
            turn(a, b);
            assertEquals(R.raw.wrong_answer, lastSound().getSourceResId());
            assertSame(games.backImage, card(a[0], a[1]).getBackground());
            assertSame(games.backImage, card(b[0], b[1]).getBackground());
            // A wrongly paired card turns back and stays tappable.
            assertTrue(card(a[0], a[1]).isEnabled());

            for (int v = 0; v < pairs; v++) {
                turn(byValue.get(v).get(0), byValue.get(v).get(1));
                // Every matched pair plays right_answer except the last, which plays mooi_so_easy.
                assertEquals(v == pairs - 1 ? R.raw.mooi_so_easy : R.raw.right_answer, lastSound().getSourceResId());
                for (int[] c : byValue.get(v)) {
                    assertFalse(card(c[0], c[1]).isEnabled());
                    assertSame(games.images.get(v), ((BitmapDrawable) card(c[0], c[1]).getBackground()).getBitmap());
                }
            }
            // Leaving the memory screen returns to setup for the next size.
            click(R.id.ib_backMemory);
        }
        // Each sound plays to its end, and its player is then released.
        idle(60000);
        // END means each player was released after playing to its end.
        for (ShadowMediaPlayer s : sounds) assertEquals(ShadowMediaPlayer.State.END, s.getState());
    }

    @Test
    public void gamesKeepTheirBookWhenTheScreenIsRecreated() throws Exception {
        openGames(true);
        // The index opens with a help dialog, dismissed here before games is used.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the index's help
        // Meanwhile another book's games open on another screen (its files are gone).
        Activity other = Robolectric.buildActivity(BookActivity.class, new Intent().putExtra("BOOK_ID", 3)).setup().get();
        // This second BookActivity opens book 3 without installing its files.
        idle(2000);
        other.findViewById(R.id.ib_games).performClick();
        idle(2000);
        // recreate destroys and rebuilds the activity. The restored games must still belong to
        // book 5, not to book 3, which opened last.
        controller.recreate();
        activity = controller.get();
        assertEquals("O Hond", ((TextView) activity.findViewById(R.id.tv_gsTitle)).getText().toString());
        click(R.id.ib_gsPuzzle);
        // The puzzle must still start and exit on the recreated screen without failing.
        click(R.id.btn_gsBegin);
        click(R.id.ib_backPuzzle);
    }

    @Test
    public void cardTapsAfterTheFirstTwoAndOnTheSameCardAreIgnored() throws Exception {
        openGames(true);
        click(R.id.btn_gsBegin);
        card(0, 0).performClick();
        // A second tap on the same card does not count as the second card.
        card(0, 0).performClick();
        assertNull(games.secondCard);
        card(1, 0).performClick();
        // Once two cards are chosen, a third tap changes neither of them.
        card(0, 1).performClick();
        assertSame(card(0, 0), games.firstCard.button);
        assertSame(card(1, 0), games.secondCard.button);
        // Exactly one player has been created by these four taps.
        assertEquals(1, sounds.size());
    }

    @Test
    public void aGameBegunAgainBeforeATurnEndsPlaysOn() throws Exception {
        openGames(true);
        click(R.id.btn_gsBegin);
        card(0, 0).performClick();
        card(1, 0).performClick();
        // The game is left with a turn still pending.
        click(R.id.ib_backMemory);
        click(R.id.btn_gsBegin);
        // The left game's 1.3 s timer fires in real time while the new game runs.
        Thread.sleep(1300); // the left game's turn ends
        idle(500);
        turn(new int[] {0, 0}, new int[] {1, 0});
        // Each of the two turns created one player; the pending turn adds none to the new game.
        assertEquals(2, sounds.size());
    }

    @Test
    public void shuffleDealsEachPairTwiceAndMovesTheTopLeftCard() throws Exception {
        openGames(true);
        // The largest size deals 12 cards, so values run from 0 to 5.
        click(R.id.tv_gsNum3);
        Set<Integer> topLeft = new HashSet<>();
        // A uniform shuffle keeps one top-left value through all 30 deals with odds of (1/6)^29,
        // so more than one value is expected.
        for (int game = 0; game < 30; game++) {
            click(R.id.btn_gsBegin);
            int[] count = new int[6];
            for (int[] column : games.cards)
                for (int v : column) count[v]++;
            // Every value is dealt exactly twice.
            assertEquals("[2, 2, 2, 2, 2, 2]", Arrays.toString(count));
            topLeft.add(games.cards[0][0]);
            click(R.id.ib_backMemory);
        }
        assertTrue(topLeft.size() > 1);
    }

    @Test
    public void puzzleDrawsLocksDroppedPiecesAndWins() throws Exception {
        openGames(true);
        click(R.id.ib_gsPuzzle);
        // The same view serves all three sizes.
        PuzzleCompactTextureView view = games.puzzleView;
        int[] labels = {R.id.tv_gsNum1, R.id.tv_gsNum2, R.id.tv_gsNum3};
        for (int size = 0; size < 3; size++) {
            click(labels[size]);
            click(R.id.btn_gsBegin);
            // Robolectric delivers no surface callback, so it is made by hand once with a null
            // texture; later sizes keep the running thread.
            if (size == 0) view.onSurfaceTextureAvailable(null, view.getWidth(), view.getHeight());
            assertTrue(view.getThread().isAlive());
            BitmapDrawable[] pieces = ReflectionHelpers.getField(view, "scaledSurfacePuzzlePieces");
            Rect[] targets = ReflectionHelpers.getField(view, "scaledSurfaceTargetBounds");
            // The three sizes give 2×2, 3×3 and 5×5 pieces.
            assertEquals(new int[] {4, 9, 25}[size], pieces.length);

            List<Bitmap> drawn = new ArrayList<>();
            // The canvas subclass records every bitmap drawn instead of drawing it.
            view.drawPuzzle(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                    drawn.add(bitmap);
                }

                @Override
                public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                    drawn.add(bitmap);
                }
            });
            // One bitmap is drawn beyond the pieces.
            assertEquals(pieces.length + 1, drawn.size());

            int last = pieces.length - 1;
            int heard = sounds.size();
            // Dropping the last piece 2 px inside the bottom-right corner, away from its target,
            // neither locks it nor plays a sound.
            drag(view, pieces[last].getBounds(), view.getWidth() - 2, view.getHeight() - 2);
            assertNotEquals(targets[last], pieces[last].getBounds());
            assertEquals(heard, sounds.size());
            for (int i = last; i >= 0; i--) {
                // A piece dropped at its target's centre snaps to the target's exact bounds. Going
                // from the last piece to the first makes piece 0 the winning drop.
                drag(view, pieces[i].getBounds(), targets[i].centerX(), targets[i].centerY());
                assertEquals(targets[i], pieces[i].getBounds());
                assertEquals(i == 0 ? R.raw.mooi_so_easy : R.raw.right_answer, lastSound().getSourceResId());
            }
            click(R.id.ib_backPuzzle);
        }
        // Leaving the app and coming back, with the surface still there, draws on.
        view.setSurfaceTexture(new SurfaceTexture(false));
        // Pausing and resuming with a surface still set must keep the render thread alive.
        controller.pause().resume();
        // 100 real ms give the thread time to stop if resume ended it.
        Thread.sleep(100);
        assertTrue(view.getThread().isAlive());
        // The render thread ends when the surface goes (the join in there returns); a new one
        // draws when it comes back.
        view.onSurfaceTextureDestroyed(null);
        assertFalse(view.getThread().isAlive());
        view.onSurfaceTextureAvailable(null, view.getWidth(), view.getHeight());
        assertTrue(view.getThread().isAlive());
        // The surface is destroyed again so the render thread does not outlive the test.
        view.onSurfaceTextureDestroyed(null);
    }

    void drag(PuzzleCompactTextureView view, Rect from, int x, int y) {
        // The drag starts from the centre of the piece's current bounds.
        TestApp.drag(view, from.centerX(), from.centerY(), x, y);
    }

    @Test
    public void aBookWhoseFilesAreGoneOffersTheDownload() throws Exception {
        // The book is in the catalogue, but its files were never installed.
        openGames(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Boek weg", shadowOf(dialog).getTitle().toString());
        // Accepting the dialog starts the download.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // getNextStartedService takes the intent off the queue of started services.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BookDownloadService.class.getName(), started.getComponent().getClassName());
        assertTrue(BookLibrary.getInstance().downloadingBookIds.contains(5));
        // The download service keeps the application context in its static _appContext.
        assertSame(activity.getApplicationContext(), ReflectionHelpers.getStaticField(BookDownloadService.class, "_appContext"));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download posts a notification under this id.
        assertNotNull(shadowOf(nm).getNotification(325794154));
    }
}
