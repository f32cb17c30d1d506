package torberia.storierak.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling can be switched off.
 */
public class LockableScrollView extends ScrollView {

    // true if we can scroll (not locked)
    // false if we cannot scroll (locked)
    private boolean mScrollable = true;


    /**
     * Takes effect from the next touch event and leaves the current scroll position as it is.
     */
    public void setScrollingEnabled(boolean enabled) {
        mScrollable = enabled;
    }

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't do anything with intercepted touch events if
        // we are not scrolling
        return mScrollable ? super.onInterceptTouchEvent(ev) : mScrollable;
        }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Don't do anything with touch events if we are not scrolling
        return mScrollable ? super.onTouchEvent(ev) : mScrollable;
    }

}
