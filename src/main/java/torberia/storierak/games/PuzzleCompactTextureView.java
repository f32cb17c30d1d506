/*
 * Shows a drag-and-drop picture puzzle on a see-through TextureView. attachPuzzle must run after
 * the view has been measured: it centres the puzzle's background in the view, wraps each piece
 * bitmap in a drawable at a random spot away from the background, and gives each piece a target
 * rectangle from a fixed offset table chosen by the piece count. Touch handling finds the topmost
 * unlocked piece under the finger and drags it. On release inside its target it snaps and locks
 * the piece, reporting each step to the PuzzleGame and playing a sound. The surface callbacks
 * start and stop a GameThread, and drawPuzzle paints the current state once ready is set.
 */
package torberia.storierak.games;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.WindowManager;

import java.util.Random;

import torberia.storierak.BookLibrary;
import torberia.storierak.R;
import torberia.storierak.views.LockableScrollView;

/**
 * The view is its own SurfaceTextureListener, registered in attachPuzzle, so the four surface
 * callbacks below only fire after a puzzle has been attached.
 */
public class PuzzleCompactTextureView extends TextureView implements TextureView.SurfaceTextureListener{

    private Context context;
    private GameThread gameThread;
    /**
     * Volatile so that a write from the UI thread is seen by other threads that check it before
     * drawing.
     */
    public volatile boolean ready = false;
    private PuzzleGame puzzle;
    private LockableScrollView sv_dialog;

    /**
     * Index of the piece held by the current touch, or -1 when no piece is held; reset on every
     * ACTION_UP.
     */
    private int found = -1;
    private int LOCK_ZONE_LEFT = 20;
    private int LOCK_ZONE_TOP = 20;
    private BitmapDrawable backgroundImage;
    private BitmapDrawable[] scaledSurfacePuzzlePieces;
    private Rect[] scaledSurfaceTargetBounds;
    private BitmapDrawable resultImage;
    /**
     * Number of pieces snapped into place since the last attachPuzzle; compared with the puzzle's
     * piece count to pick the final sound.
     */
    private int foundPieces = 0;
    private boolean isRetina = false;

    /* Constructors */
    public PuzzleCompactTextureView(Context context){
        super(context);
    }
    public PuzzleCompactTextureView(Context context,
                                    AttributeSet attrs) {
        super(context, attrs);
    }
    public PuzzleCompactTextureView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }


    /* Draws the background, then the locked in pieces and then the unlocked pieces */
    public void drawPuzzle(Canvas canvas) {
        // Multiplying by a fully transparent colour clears the whole canvas, so the last frame
        // doesn't show through the see-through view.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);
        if (ready) {
            backgroundImage.draw(canvas);

            // Locked pieces are painted first so that any loose piece passes over them; within
            // each pass a higher index lands on top.
            for (int i = 0; i < scaledSurfacePuzzlePieces.length; i++) {
                if (puzzle.isPieceLocked(i))
                    scaledSurfacePuzzlePieces[i].draw(canvas);
            }
            for (int i = 0; i < scaledSurfacePuzzlePieces.length; i++) {
                if (!puzzle.isPieceLocked(i))
                    scaledSurfacePuzzlePieces[i].draw(canvas);
            }
        }
    }
    
    /**
     * Relies on getMeasuredWidth and getMeasuredHeight, so it must run after layout; before that
     * both are 0 and the background is centred on the view's top-left corner.
     */
    public void attachPuzzle(final PuzzleGame puzzle, Context context, LockableScrollView sv_dialog) {
        this.context = context;
        this.sv_dialog = sv_dialog;
        this.setSurfaceTextureListener(this);
        // Not opaque, so whatever lies behind the view shows through the cleared areas.
        setOpaque(false);
        foundPieces = 0;

        // The thread is created with the first puzzle and reused when another puzzle is attached.
        if(gameThread == null) { gameThread = new GameThread(context, this); }

        setFocusable(true);

        // Start positions are bounded by the full display size, not by this view's size.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        this.puzzle = puzzle;
        // The @2x pieces of a high-density screen need the doubled target offsets; the drawables
        // below keep their bitmaps' pixel sizes (the screen's resources) to match.
        isRetina = BookLibrary.getInstance().isHighDensity;

        Random rng = new Random();
        backgroundImage = new BitmapDrawable(getResources(), this.puzzle.getBackgroundTexture());
        // Centres the background, e.g. a 720 px view with a 480 px background gives x1 = 360 - 240
        // = 120.
        int x1 = (getMeasuredWidth() / 2) - (backgroundImage.getIntrinsicWidth() / 2),
                y1 = (getMeasuredHeight() / 2) - (backgroundImage.getIntrinsicHeight() / 2);
        // The background is drawn 1 px larger on the left and top and 2 px larger on the right and
        // bottom, so it is stretched by 3 px in each direction, e.g. 99..603 for x1 = 120 and
        // width 480.
        backgroundImage.setBounds(
                x1 - 1,
                y1 - 1,
                x1 + backgroundImage.getIntrinsicWidth() + 2,
                y1 + backgroundImage.getIntrinsicHeight() + 2);
        resultImage = new BitmapDrawable(this.puzzle.background);
        resultImage.setBounds(x1,
                y1,
                x1 + backgroundImage.getIntrinsicWidth(),
                y1 + backgroundImage.getIntrinsicHeight());

        Bitmap[] pieces = this.puzzle.getPieces();
        scaledSurfacePuzzlePieces = new BitmapDrawable[pieces.length];
        scaledSurfaceTargetBounds = new Rect[pieces.length];

        int rand_x, rand_y; //These variables will hold the starting position of each piece
        /* We go over all our original pieces */
        for (int i = 0; i < pieces.length; i++) {
            scaledSurfacePuzzlePieces[i] = new BitmapDrawable(getResources(), pieces[i]);

            /* And assign them a random starting x,y location using a random number generator */
            rand_x = 0;
            rand_y = 0;
            int x_bound = size.x - scaledSurfacePuzzlePieces[i].getIntrinsicWidth();
            // Subtracting twice the piece height keeps the start row well above the bottom of the
            // display.
            int y_bound = size.y - scaledSurfacePuzzlePieces[i].getIntrinsicHeight()*2;
            // nextInt needs a positive bound, so when the piece is as wide as the display or
            // wider, the coordinate stays 0.
            if (x_bound > 0) rand_x = rng.nextInt(x_bound);
            if (y_bound > 0) rand_y = rng.nextInt(y_bound);
            // The zone is widened left and up by the piece's size, so a top-left corner outside it
            // keeps the whole piece off the background.
            Rect bg_bounds = new Rect(
                    (backgroundImage.getBounds().left - scaledSurfacePuzzlePieces[i].getIntrinsicWidth()), //x1
                    (backgroundImage.getBounds().top - scaledSurfacePuzzlePieces[i].getIntrinsicHeight()), //y1
                    backgroundImage.getBounds().right, //x2
                    backgroundImage.getBounds().bottom); //y2
            // Each retry shifts the zone 5 px to the left, so its right edge eventually drops
            // below any non-negative x and the loop ends even when no free spot exists.
            while (bg_bounds.contains(rand_x, rand_y)) {
                x_bound = size.x - scaledSurfacePuzzlePieces[i].getIntrinsicWidth();
                y_bound = size.y - scaledSurfacePuzzlePieces[i].getIntrinsicHeight()*2;
                if (x_bound > 0) rand_x = rng.nextInt(x_bound);
                if (y_bound > 0) rand_y = rng.nextInt(y_bound);
                bg_bounds.left-=5;
                bg_bounds.right-=5;
            }

            scaledSurfacePuzzlePieces[i].setBounds(
                    rand_x,
                    rand_y,
                    rand_x + scaledSurfacePuzzlePieces[i].getIntrinsicWidth(),
                    rand_y + scaledSurfacePuzzlePieces[i].getIntrinsicHeight());
        }

        /* Now we set the bounds for all pieces (ie the location in the background image where the
         * puzzle piece must end up in order to be 'correct' */
        int temp_x, temp_y, counter = 0;

        // Only 4 and 9 have their own tables; every other count falls to the default table of 25
        // offsets.
        switch (scaledSurfaceTargetBounds.length) {
            case 4: //Coordinates for the 4 piece puzzle
                int pos_2x2[] = {
                        -1, -1,
                        241, -1,
                        -1, 161,
                        161, 241
                };
                // On a high-density screen each offset doubles, e.g. 241 becomes 482.
                if(isRetina)
                    for(int i = 0; i < pos_2x2.length; i++)
                        pos_2x2[i] *= 2;
                for(int i = 0; i < pos_2x2.length; i += 2) {
                    temp_x = scaledSurfacePuzzlePieces[counter].getIntrinsicWidth();
                    temp_y = scaledSurfacePuzzlePieces[counter].getIntrinsicHeight();
                    // Target = background corner + offset - 4, sized like the piece, e.g. x1 = 120
                    // and offset 241 give left = 357 and right = 357 + piece width.
                    scaledSurfaceTargetBounds[counter] = new Rect(
                            x1 + pos_2x2[i] - 4,
                            y1 + pos_2x2[i + 1] - 4,
                            x1 + pos_2x2[i] + temp_x - 4,
                            y1 + pos_2x2[i + 1] + temp_y - 4);
                    counter++;
                }
                break;
            case 9: // Coordinates for the 3x3 puzzle
                int pos_3x3[] = {
                        -1, -1,
                        152, -1,
                        283, -1,
                        -1, 123,
                        127, 153,
                        313, 123,
                        -1, 314,
                        152, 284,
                        283, 314
                };
                if(isRetina)
                    for(int i = 0; i < pos_3x3.length; i++)
                        pos_3x3[i] *= 2;
                for(int i = 0; i < pos_3x3.length; i += 2) {
                    temp_x = scaledSurfacePuzzlePieces[counter].getIntrinsicWidth();
                    temp_y = scaledSurfacePuzzlePieces[counter].getIntrinsicHeight();
                    scaledSurfaceTargetBounds[counter] = new Rect(
                            x1 + pos_3x3[i] - 4,
                            y1 + pos_3x3[i + 1] - 4,
                            x1 + pos_3x3[i] + temp_x - 4,
                            y1 + pos_3x3[i + 1] + temp_y - 4);
                    counter++;
                }
                break;
            // The loop reads all 25 offset pairs and indexes the piece arrays by counter, so this
            // branch needs at least 25 pieces.
            default:
                /* The following array hardcodes the top left corner (x, y) of each piece of the puzzle.
                *  They are all listed after each other in the following array.
                *  Be aware that any coordinate is relative to the top left corner of the background picture. */
                int pos[] = {
                        -2, -2,
                        +92, -2,
                        +172, -2,
                        +290, -2,
                        +375, -2,
                        -2, 73,
                        73, 92,
                        +191, 74,
                        272, 92,
                        393, 73,
                        -2, 191,
                        +93, 175,
                        +173, 193,
                        +291, 175,
                        +375, 191,
                        -2, 274,
                        +74, 293,
                        +191, 273,
                        +273, 293,
                        +393, 274,
                        -2, 394,
                        +93, 376,
                        +174, 394,
                        +291, 376,
                        +375, 394
                };
                if(isRetina)
                    for(int i = 0; i < pos.length; i++)
                        pos[i] *= 2;
                for(int i = 0; i < pos.length; i += 2) {
                    temp_x = scaledSurfacePuzzlePieces[counter].getIntrinsicWidth();
                    temp_y = scaledSurfacePuzzlePieces[counter].getIntrinsicHeight();
                    scaledSurfaceTargetBounds[counter] = new Rect(
                            x1 + pos[i] - 4,
                            y1 + pos[i + 1] - 4,
                            x1 + pos[i] + temp_x - 4,
                            y1 + pos[i + 1] + temp_y - 4);
                    counter++;
                }
                break;
        }
        // Only now are the new pieces and targets all there for the render thread.
        ready = true;
    }

    public GameThread getThread() {
        return gameThread;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A thread runs only once, so a surface that comes back gets a new one.
        if (gameThread.getState() != Thread.State.NEW) gameThread = new GameThread(context, this);
        // The running flag is set before start, so the thread sees it on its first check.
        gameThread.setRunning(true);
        gameThread.start();
        // Set again here because the surface can come back after the view was already attached.
        ready = true;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        boolean retry = true;
        // Clearing the flag first lets the thread leave its loop; join then blocks until it has
        // ended, retrying after every interrupt.
        gameThread.setRunning(false);
        while(retry){
            try { gameThread.join();
                retry = false; } catch (InterruptedException e) { /*We will keep trying until we succeed in stopping the thread*/ }
        }
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Passes the new surface size to the thread; the pieces and targets keep the positions
        // computed in attachPuzzle.
        gameThread.setSurfaceSize(width, height);
        ready = true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        //Called every time a new frame is available
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch coordinates are truncated to whole pixels to match the integer Rect bounds.
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            /* When we touch the view, we find out which piece we touched */
            case MotionEvent.ACTION_DOWN:
                // Scans from the highest index, the one painted last, so the piece that looks
                // topmost wins; a locked piece under the finger is skipped and the scan goes on.
                for (int i = scaledSurfacePuzzlePieces.length-1; i >= 0 ; i--) {
                    Rect hit_area = scaledSurfacePuzzlePieces[i].copyBounds();
                    if (hit_area.contains(x, y)) {
                        if(!puzzle.isPieceLocked(i)) {
                            found = i;
                            // Reports the piece's current top-left corner, not the finger
                            // position.
                            puzzle.onPieceTouched(found, hit_area.left, hit_area.top);
                            // Stops the surrounding scroll view from taking the gesture while a
                            // piece is held; ACTION_UP turns scrolling back on.
                            sv_dialog.setScrollingEnabled(false);
                            break;
                        }
                    }
                }
                break;

            /* If we stop touching the view, we check if we've hit the correct spot */
            case MotionEvent.ACTION_UP:
                if (found >= 0 && found < scaledSurfacePuzzlePieces.length && !puzzle.isPieceLocked(found)) {
                    // The test uses the finger's position, not the piece's rectangle, so a drop
                    // counts when the finger ends up inside the target.
                    if(scaledSurfaceTargetBounds[found].contains(x, y)) {
                        foundPieces++;
                        // The running count is turned into text and compared with pieceCount; the
                        // last piece plays a different sound from the others.
                        if(String.valueOf(foundPieces).equals(puzzle.pieceCount)) CardClickListener.playSound(context, R.raw.mooi_so_easy);
                        else CardClickListener.playSound(context, R.raw.right_answer);
                        // Snaps the piece exactly onto its target, then locks it so later touches
                        // can no longer pick it.
                        scaledSurfacePuzzlePieces[found].setBounds(scaledSurfaceTargetBounds[found]);
                        puzzle.setPieceLocked(found, true);
                        puzzle.onPieceReleased(found, scaledSurfacePuzzlePieces[found].copyBounds().left, scaledSurfacePuzzlePieces[found].copyBounds().top);
                        puzzle.onPieceMoved(found, scaledSurfacePuzzlePieces[found].copyBounds().left, scaledSurfacePuzzlePieces[found].copyBounds().top);
                    }
                } else if(found >= 0 && found < scaledSurfacePuzzlePieces.length) {
                    // Reached only when the held index is valid and that piece is already locked;
                    // the raw finger position is reported.
                    puzzle.onPieceMoved(found, x, y);
                }
                found = -1;
                sv_dialog.setScrollingEnabled(true);
                break;

            /* If we move while touching the view, we drag the puzzle piece we've hit the hit area of */
            case MotionEvent.ACTION_MOVE:
                if ( found >= 0 && found < scaledSurfacePuzzlePieces.length && !puzzle.isPieceLocked(found)) {
                    Rect new_bounds = scaledSurfacePuzzlePieces[found].copyBounds();
                    // Centres the piece under the finger. Halving uses integer division, so an odd
                    // size shrinks by one, e.g. width 101 at x = 200 gives 150..250.
                    new_bounds.left = x-(scaledSurfacePuzzlePieces[found].getIntrinsicWidth()/2);
                    new_bounds.top = y-(scaledSurfacePuzzlePieces[found].getIntrinsicHeight()/2);
                    new_bounds.right = x+(scaledSurfacePuzzlePieces[found].getIntrinsicWidth()/2);
                    new_bounds.bottom = y+(scaledSurfacePuzzlePieces[found].getIntrinsicHeight()/2);
                    scaledSurfacePuzzlePieces[found].setBounds(new_bounds);
                    // Each drag step is reported as a release at the new top-left corner.
                    puzzle.onPieceReleased(found, new_bounds.left, new_bounds.top);
                    sv_dialog.setScrollingEnabled(false);
                }
                break;
        }
        // Consuming every event, ACTION_DOWN included, makes the later MOVE and UP events of the
        // gesture come to this view.
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Pauses the thread when the window loses focus; the null check covers a view that never
        // had a puzzle attached.
        if (!hasWindowFocus && gameThread != null) gameThread.pause();
    }
}
