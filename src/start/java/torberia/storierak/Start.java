/*
 * main passes its arguments to a JUnit run through a system property, since JUnit and not main
 * creates Launch; Launch.run then does the whole session. Launch keeps a stack of opened
 * activities with the newest on top. Every step acts on the top one and ends with half a second of
 * looper time, and follow, called after each looper slice, pushes the activities the app starts
 * and pops the finished ones. The exit code is 0 only when the run passed; failures are printed to
 * standard error.
 */
package torberia.storierak;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import standin.StandInServer;
import torberia.storierak.games.PuzzleCompactTextureView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its users start it, in Robolectric (its host here): the stand-in server
 * runs, the launcher activity opens through its MAIN/LAUNCHER intent, the main looper runs for the
 * given seconds, and the window is written to a PNG. Optional steps act as a user would:
 * tap:ID, tap:X,Y (a finger on the window at that pixel), swipe:X1,Y1,X2,Y2, type:ID=TEXT,
 * date:YYYY-MM-DD (the open date dialog), back, wait:SECONDS,
 * shot:FILE.png, open:CLASS[:EXTRA=INT] (an intent started from the current activity).
 * ID is a view id name of the app, or android:NAME for the platform's. An activity that the app
 * asks for outside itself is not opened; its intent is printed, and the camera answers with a small
 * picture. Each sound the app plays is printed.
 * Usage: Start SECONDS FILE.png [STEP ...]
 */
public class Start {

    public static void main(String[] args) {
        // Joined with newlines, so an argument may hold spaces or colons but not a newline.
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics make window.draw produce real pixels for the PNG; the qualifiers give a
     * 1024x768 dp landscape screen.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w1024dp-h768dp-land")
    public static class Launch {
        /**
         * The top of the deque is the activity the steps act on; the launcher activity sits at the
         * bottom and is never popped.
         */
        private final Deque<Activity> activities = new ArrayDeque<>();
        /**
         * The player that was printed last, so each player's start is printed once.
         */
        private MediaPlayer lastSound;

        @Test
        public void run() throws Exception {
            // args[0] is the final wait in seconds, args[1] the final PNG, and the rest are steps
            // in order.
            String[] args = System.getProperty("start.args").split("\n");
            // All of this is set up before the launcher activity opens, so the activity's setup
            // finds it already in place.
            StandInServer server = StandInServer.start();
            server.pointAppAtMe();
            TestApp.bindCheckoutService();
            TestApp.addCamera();
            // The device's sound player: each sound the app opens plays for two seconds, printed as it
            // starts. Robolectric's player runs the first event of a prepared sound twice; it prints once.
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                // A two-second sound that takes no time to prepare.
                MediaInfo sound = new MediaInfo(2000, 0);
                sound.scheduleEventAtOffset(1, (player, shadow) -> {
                    if (player != lastSound) {
                        lastSound = player;
                        // A sound made from a resource is named by its resource entry; otherwise
                        // it is named by the file name in the source's dataSource field.
                        System.out.println("the app plays " + (shadow.getSourceResId() != 0
                                ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadow.getSourceResId())
                                : new File(ReflectionHelpers.<String>getField(source, "dataSource")).getName()));
                    }
                });
                return sound;
            });
            try {
                // getLaunchIntentForPackage resolves the app's MAIN/LAUNCHER activity.
                open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("torberia.storierak"));
                for (int i = 2; i < args.length; i++) {
                    step(args[i]);
                }
                // The steps run before the final wait, so the last shot shows the state SECONDS
                // after the last step.
                run(Double.parseDouble(args[0]));
                shot(args[1]);
            } finally {
                server.stop();
            }
        }

        private void step(String step) throws Exception {
            // kind is the text before the first colon, or the whole step: "back" gives kind back
            // and an empty arg, and "type:ID=abc" gives type and ID=abc.
            String kind = step.substring(0, step.indexOf(':') < 0 ? step.length() : step.indexOf(':'));
            // Math.min keeps the substring in range when there is no colon.
            String arg = step.substring(Math.min(step.length(), kind.length() + 1));
            // && binds tighter than ||, so this matches a swipe, or a tap given as X,Y; a tap
            // given as an id goes to the next branch.
            if (kind.equals("swipe") || kind.equals("tap") && arg.matches("\\d+,\\d+")) {
                // A tap becomes a drag from the point to itself: tap:10,20 gives 10,20,10,20.
                String[] at = (kind.equals("tap") ? arg + "," + arg : arg).split(",");
                TestApp.drag(activities.peek().getWindow().getDecorView(), Float.parseFloat(at[0]),
                        Float.parseFloat(at[1]), Float.parseFloat(at[2]), Float.parseFloat(at[3]));
            } else if (kind.equals("tap")) {
                find(arg).performClick();
            } else if (kind.equals("type")) {
                ((TextView) find(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
            } else if (kind.equals("date")) {
                // The month is 1-based in the step but 0-based for updateDate, so a month of 3
                // becomes 2.
                String[] date = arg.split("-");
                ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
            } else if (kind.equals("back")) {
                // Called directly on the top activity; if it finishes, the follow in the run below
                // takes it off the stack.
                activities.peek().onBackPressed();
            } else if (kind.equals("wait")) {
                run(Double.parseDouble(arg));
            } else if (kind.equals("shot")) {
                shot(arg);
            } else if (kind.equals("open")) {
                String[] parts = arg.split(":");
                // A name without a dot is taken as a class in the app's package: open:Foo becomes
                // torberia.storierak.Foo.
                Intent intent = new Intent().setClassName(activities.peek(), parts[0].contains(".") ? parts[0] : "torberia.storierak." + parts[0]);
                for (int i = 1; i < parts.length; i++) {
                    // Each EXTRA=INT pair becomes an int extra; any other value makes parseInt
                    // throw.
                    intent.putExtra(parts[i].split("=")[0], Integer.parseInt(parts[i].split("=")[1]));
                }
                // Started from the top activity and then picked up by follow like any start the
                // app makes itself.
                activities.peek().startActivity(intent);
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            // Every step gets half a second so the app can react before the next step.
            run(0.5);
        }

        /** Runs the main looper for the given seconds while the app's worker threads go on. */
        private void run(double seconds) throws Exception {
            // A wall-clock loop: each pass moves the looper's clock on by 100 ms and then sleeps
            // 100 ms of real time so background threads can make progress. A wait of zero seconds
            // makes no pass.
            for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                follow();
                Thread.sleep(100);
            }
            // A last idle runs whatever is due now, so even run(0) drains the pending messages.
            shadowOf(Looper.getMainLooper()).idle();
            follow();
        }

        /**
         * Opens the activities and starts the services the app started, and drops the activities
         * it finished, as the system would.
         */
        private void follow() throws Exception {
            // Each started service is built and given one start command, in the order they were
            // started.
            for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
            }
            // Only one started activity is taken per call; any further one is taken on a later
            // call, since run calls follow after every slice.
            Intent next = shadowOf(activities.peek()).getNextStartedActivity();
            // Only intents for a component in the app's own package open in the session; implicit
            // intents and intents for other packages are printed instead.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals("torberia.storierak")) {
                open(next);
            } else if (next != null) {
                System.out.println("the app asks for " + next);
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction())) {
                    TestApp.takePicture(activities.peek(), next);
                }
            }
            // The bottom activity stays even while it is finishing, so peek always returns an
            // activity for later steps.
            while (activities.size() > 1 && activities.peek().isFinishing()) {
                activities.pop();
            }
        }

        private void open(Intent intent) {
            try {
                // setup takes the activity through create, start and resume before it is pushed as
                // the new top.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activities.push(Robolectric.buildActivity(type, intent).setup().get());
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
        }

        private View find(String name) {
            Activity activity = activities.peek();
            // android:NAME is looked up among the platform's ids, any other name among the app's.
            int id = name.startsWith("android:")
                    ? activity.getResources().getIdentifier(name.substring(8), "id", "android")
                    : activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // An open dialog is searched first, so when both the dialog and the activity have the
            // id, the dialog's view is used.
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            view = view != null ? view : activity.findViewById(id);
            if (view == null) {
                throw new IllegalArgumentException("no view " + name + " on screen");
            }
            return view;
        }

        /**
         * The puzzle draws into the surface of its TextureView, which the platform lays over the
         * window; a software drawing of the window leaves it out, so it is laid over here.
         */
        private void drawPuzzles(View view, Canvas canvas) {
            // isShown skips puzzles under hidden ancestors, and the width check keeps createBitmap
            // from being asked for an empty bitmap.
            if (view instanceof PuzzleCompactTextureView && view.isShown() && view.getWidth() > 0) {
                Bitmap surface = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                ((PuzzleCompactTextureView) view).drawPuzzle(new Canvas(surface));
                // The puzzle is drawn on this thread into a fresh bitmap, which is placed at the
                // position that TestApp.onScreen gives for the view.
                Rect at = TestApp.onScreen(view);
                canvas.drawBitmap(surface, at.left, at.top, null);
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    drawPuzzles(((ViewGroup) view).getChildAt(i), canvas);
                }
            }
        }

        /** Draws the activity's window, and an open dialog centred over it, into a PNG. */
        private void shot(String file) throws Exception {
            View window = activities.peek().getWindow().getDecorView();
            // The PNG has the decor view's pixel size; a dialog larger than the window is cut off
            // at the edges.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            window.draw(canvas);
            // Puzzles are laid over after the window and cover what it drew there; the dialog is
            // drawn last, over both.
            drawPuzzles(window, canvas);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View top = dialog.getWindow().getDecorView();
                // Centred by moving the canvas by half the size difference: a 600x400 dialog over
                // a 1024x768 window goes to (212, 184).
                canvas.translate((window.getWidth() - top.getWidth()) / 2f, (window.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
            }
            // try-with-resources closes the file even when compress fails.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + file);
        }
    }
}
