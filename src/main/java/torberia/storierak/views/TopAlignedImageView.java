/*
 * With ScaleType.MATRIX set in the constructor, setFrame works out a new matrix each time the view
 * is given bounds. The matrix only scales and never translates, so the image's top-left corner
 * stays at the view's.
 */
package torberia.storierak.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Scales the image to fill the view and keeps its top edge at the top, so only the bottom or the
 * right side is cropped.
 */
public class TopAlignedImageView extends ImageView {

    public TopAlignedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // max makes the image cover both sides: a 100x200 image in a 300x300 view gets scale
            // 3, becomes 300x600, and its lower 300 px are cut off.
            float scale = Math.max((float) (r - l) / d.getIntrinsicWidth(), (float) (b - t) / d.getIntrinsicHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            setImageMatrix(matrix);
        }
        return super.setFrame(l, t, r, b);
    }
}
