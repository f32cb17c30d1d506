/*
 * turnToNextPage and turnToPreviousPage check the layers with showsImage and animate one layer's
 * translationX. When the animation ends they call pageTurned, which tells the listener and puts
 * the layer back one message later. turning blocks a second turn until that reset has run, and
 * onLayout keeps the previous layer parked at minus the width. The touch code only decides the
 * direction of a swipe on ACTION_UP and then calls the same two methods.
 */
package torberia.storierak.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import torberia.storierak.settings.SlideDirection;

/**
 * Turns the pages of a book. Its three children are layers of pages, from the bottom up: the next
 * pages, the shown pages and the previous pages, which wait out of sight on the left. Each layer
 * is a row whose first child is the left page. A forward turn (a swipe to the left) slides the
 * shown layer away off the next one; a backward turn (a swipe to the right) slides the previous
 * layer in over the shown one. After a turn the listener gets onImageLoaded with
 * SlideDirection.LEFT (forward) or RIGHT (backward) and puts the new pages into the layers, and
 * the layers go back to their places. onLoadFinished comes once, after the first layout.
 */
public class PageTurnLayout extends FrameLayout {

    /**
     * Length of each turn animation, in milliseconds.
     */
    private static final int TURN_DURATION = 400;
    private ImageLoadListener pageTurnedListener;
    /**
     * Set on the first layout that finds a listener, so onLoadFinished is posted at most once.
     */
    private boolean loadFinished;
    /**
     * True from the start of a turn until the layer is back in place; while it is set no new turn
     * starts and onLayout leaves the previous layer where it is.
     */
    private boolean turning;
    /**
     * Counts finished turns in both directions; the listener gets the new count, starting from 1.
     */
    private int turnCount;
    private float downX;
    private final int touchSlop;

    public PageTurnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageTurnedListener(ImageLoadListener listener) {
        pageTurnedListener = listener;
    }

    /**
     * Shows each layer as a spread of two pages, or as one page without its left page.
     */
    public void setDoublePage(boolean doublePage) {
        // Child 0 of each layer is its left page; GONE also takes it out of the row's layout.
        for (int i = 0; i < getChildCount(); i++)
            ((ViewGroup) getChildAt(i)).getChildAt(0).setVisibility(doublePage ? VISIBLE : GONE);
    }

    /**
     * Turns forward when the shown layer has a page and the next layer has something to show.
     */
    public void turnToNextPage() {
        final View shown = getChildAt(1);

        // The check on child 0 makes sure the next layer holds a page, so the shown layer never
        // slides off to an empty one.
        if (!turning && showsImage(shown) && showsImage(getChildAt(0))) {
            turning = true;
            // The shown layer moves to minus the full width, off the left edge; pageTurned puts it
            // back at 0.
            shown.animate().translationX(-getWidth()).setDuration(TURN_DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            pageTurned(shown, 0, SlideDirection.LEFT);
                        }
                    });
        }
    }

    /**
     * Turns back when the previous layer has a page.
     */
    public void turnToPreviousPage() {
        final View previous = getChildAt(2);

        if (!turning && showsImage(previous)) {
            turning = true;
            // The previous layer moves from its parked place at minus the width to 0, covering the
            // shown layer; pageTurned parks it again at minus the width.
            previous.animate().translationX(0).setDuration(TURN_DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            pageTurned(previous, -getWidth(), SlideDirection.RIGHT);
                        }
                    });
        }
    }

    /**
     * The listener draws the new pages on its next message, so the layer goes back to its place
     * (translationX) after that, and the old pages do not show again in between.
     */
    private void pageTurned(final View layer, final float translationX, SlideDirection direction) {
        // Pre-increment, so the first turn reports 1.
        pageTurnedListener.onImageLoaded(++turnCount, direction);
        // turning stays true until this runs, so a swipe during the wait is ignored.
        post(new Runnable() {
            @Override
            public void run() {
                layer.setTranslationX(translationX);
                turning = false;
            }
        });
    }

    /**
     * True when the view, or a view inside it, is a visible ImageView with an image. An ImageView
     * given a null bitmap keeps a drawable, one without a size.
     */
    private static boolean showsImage(View view) {
        // A GONE left page or a hidden layer counts as having no image.
        if (view.getVisibility() != VISIBLE)
            return false;
        if (view instanceof ImageView)
            return ((ImageView) view).getDrawable() != null
                    && ((ImageView) view).getDrawable().getIntrinsicWidth() > 0;
        if (view instanceof ViewGroup) {
            // Depth first: one image anywhere below is enough, and an empty group gives false.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (showsImage(((ViewGroup) view).getChildAt(i)))
                    return true;
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The previous layer waits beside the shown one, out of sight.
        if (!turning)
            getChildAt(2).setTranslationX(-getWidth());

        // Posted rather than called, so the listener runs after this layout pass has finished and
        // may change the views.
        if (!loadFinished && pageTurnedListener != null) {
            loadFinished = true;
            post(new Runnable() {
                @Override
                public void run() {
                    pageTurnedListener.onLoadFinished();
                }
            });
        }
    }

    /**
     * A drag sideways is taken from the views on the page, such as the dedication.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Down is never intercepted, so children still receive taps. Only a move beyond the slop
        // takes the gesture, after which the rest of it reaches onTouchEvent.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            downX = event.getX();
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            downX = event.getX();
        else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Only the net distance at ACTION_UP counts: more than the slop to the left turns
            // forward, more than the slop to the right turns back, and anything shorter does
            // nothing. With a 16 px slop, a finger going from 300 to 250 gives -50 and turns
            // forward.
            if (event.getX() - downX < -touchSlop)
                turnToNextPage();
            else if (event.getX() - downX > touchSlop)
                turnToPreviousPage();
        }
        // Returning true keeps the up event coming after the down even when no child took the
        // down.
        return true;
    }
}
