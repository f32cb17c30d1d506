/*
 * AdapterView that makes all of its adapter's views on the first layout after setAdapter and from
 * then on only moves them: onLayout places them in a row offset by scroll, and onTouchEvent
 * changes scroll and asks for a new layout. A tap is a touch that never moved beyond the touch
 * slop, and it is matched to a child by x. No views are recycled and no data-set observer is
 * registered, so adapter changes show only after setAdapter is called again.
 */
package torberia.storierak.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views side by side, scrolled sideways by dragging. A tap on an item
 * reaches the OnItemClickListener. Every item view is made once per adapter, so it suits short
 * lists such as a book's page thumbnails.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * How far the row is scrolled to the left, in pixels, from 0 to maxScroll.
     */
    private int scroll;
    /**
     * Full row width minus the view's width, set on every onLayout; 0 when all items fit.
     */
    private int maxScroll;
    /**
     * downX is where the touch began and is used for the slop test; lastX is the last x handled,
     * so each move scrolls only by its own distance.
     */
    private float downX;
    private float lastX;
    private boolean dragging;
    /**
     * The platform's distance in pixels that a finger may move before a touch counts as a drag.
     */
    private final int touchSlop;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // Going back to scroll 0 with no children makes the next onLayout build the views from the
        // new adapter.
        scroll = 0;
        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * Items are only tapped, never selected.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException("setSelection is not supported in HorizontalListView");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (adapter == null)
            return;

        // Children exist only after the first layout for this adapter; every item view is created
        // then, with no old view to convert.
        if (getChildCount() == 0) {
            for (int i = 0; i < adapter.getCount(); i++)
                addViewInLayout(adapter.getView(i, null, this), -1, new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
        }

        // Items keep their own width and are laid out from the left edge, shifted by the scroll.
        int x = -scroll;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified width lets each child take its own width; the height is capped at the
            // view's height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST));
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // x has stopped at the row's right edge minus scroll, so x + scroll is the full row width:
        // three 200 px items in a 500 px view give 600 - 500 = 100.
        maxScroll = Math.max(0, x + scroll - (right - left));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger leaves the slop around downX, the gesture stays a drag until the
                // next down.
                if (Math.abs(event.getX() - downX) > touchSlop)
                    dragging = true;
                if (dragging) {
                    // A finger moving left (x falling) raises scroll, clamped to 0..maxScroll. The
                    // first drag step counts from downX, so the slop distance is scrolled as well.
                    scroll = Math.max(0, Math.min(maxScroll, scroll + (int) (lastX - event.getX())));
                    lastX = event.getX();
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        // The event x and the child bounds share this view's coordinates, because
                        // children were laid out with the scroll already applied.
                        if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
                            performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                }
                break;
        }
        // Every event is consumed so that the move and up events keep coming after the down.
        return true;
    }
}
