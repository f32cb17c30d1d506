/*
 * Wraps an inflated preview layout holding an image, a progress bar and a container, and exposes
 * those views as public fields. Every constructor inflates and attaches the layout; every image
 * setter puts the picture into the image view and then hides the progress bar, so the bar shows
 * only until an image arrives.
 */
package torberia.storierak.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import torberia.storierak.R;
import torberia.storierak.rest.Book;

public class BookImageView extends RelativeLayout {
    public Book book;
    public String name;
    public TopAlignedImageView image;
    public ProgressBar progressBar;
    public RelativeLayout imageContainer;

    /**
     * Boxed, so it stays null unless the shadow-flag constructor or setImageShadow sets it.
     */
    public Boolean shadowEnabled;
    int shadow = 0;

    public BookImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    public BookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public BookImageView(Context context, Boolean shadowEnabled) {
        super(context);

        this.shadowEnabled = shadowEnabled;

        initViews();
    }

    /**
     * The layout is inflated without a root and then attached with addView, making it a child of
     * this view; the casts expect the layout's ids to hold these view types.
     */
    private void initViews () {
        View view = inflate(getContext(), R.layout.preview_image_view, null);

        image = (TopAlignedImageView) view.findViewById(R.id.imageIV);
        progressBar = (ProgressBar) view.findViewById(R.id.imagePB);
        imageContainer = (RelativeLayout) view.findViewById(R.id.imageRL);

        addView(view);
    }

    public void setDrawable (Drawable d) {
        image.setImageDrawable(d);

        progressBar.setVisibility(GONE);
    }

    public void setImageBitmap (Bitmap bmp) {
        image.setImageBitmap(bmp);

        progressBar.setVisibility(GONE);
    }

    public void setImageDrawable (BitmapDrawable dr) {
        image.setImageDrawable(dr);

        progressBar.setVisibility(GONE);
    }

    public void setImageResource(int res) {
        image.setImageResource(res);

        progressBar.setVisibility(GONE);
    }

    public void setImageShadow(int shadow) {
        // Any call turns the flag on, even with a shadow of 0.
        this.shadowEnabled = true;
        this.shadow = shadow;
    }

    public void setName(String name) {
        this.name = name;
    }
}
