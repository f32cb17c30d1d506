/*
 * Variant of BookImageView that inflates a simpler preview layout with a plain ImageView and sends
 * setImageDrawable to it.
 */
package torberia.storierak.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import torberia.storierak.R;

public class BookImageViewSimple extends BookImageView {
    public ImageView imageView;

    public BookImageViewSimple(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The parent constructor has already added its own layout, so this adds a second one and
        // points progressBar and imageContainer at the new layout's views.
        initViews();
    }

    public BookImageViewSimple(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews () {
        View view = inflate(getContext(), R.layout.preview_image_view_simple, null);

        imageView = (ImageView) view.findViewById(R.id.imageIV);
        progressBar = (ProgressBar) view.findViewById(R.id.imagePB);
        imageContainer = (RelativeLayout) view.findViewById(R.id.imageRL);

        addView(view);
    }

    /**
     * Only this setter targets imageView; the inherited setters still write to the parent's image
     * field.
     */
    @Override
    public void setImageDrawable (BitmapDrawable dr) {
        imageView.setImageDrawable(dr);

        progressBar.setVisibility(GONE);
    }
}
