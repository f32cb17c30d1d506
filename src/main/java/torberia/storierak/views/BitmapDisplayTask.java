/*
 * BitmapLoadTask posts this to the loader's handler to put a loaded bitmap into the requesting
 * view; it does nothing if the loader reports the request as stale. The loader's imageToDisplay
 * mode picks how the bitmap is shown. Mode 0 sizes a shelf cover by its shape, blurs it and draws
 * it over a grey shadow. Mode 1 shows the bitmap as it is, and mode 2 fits it to the screen
 * height. A null bitmap shows a fixed placeholder.
 */
package torberia.storierak.views;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import torberia.storierak.BookLibrary;
import torberia.storierak.R;
import torberia.storierak.StorierakApplication;
import torberia.storierak.settings.FontUtils;

/**
 * Taak die de opgehaalde {@link Bitmap} in een {@link BookImageView} plaatst
 */
class BitmapDisplayTask implements Runnable {
	Bitmap bitmap;
    ImageRequest holder;
    final ImageLoader owner;

	public BitmapDisplayTask(ImageLoader loader, Bitmap bitmap,
                             ImageRequest request) {
		owner = loader;
		this.bitmap = bitmap; holder = request;
	}
	
	public void run() {
		// Staleness is checked again here because time passes between the post and this run; a
		// stale request leaves the view as it is.
		if (owner.isStale(holder))
			return;
		if (bitmap != null) {
            int blurSize = 2;
            float bitmapWidth = 0;
            // Starts as a 200 dp cap; it is kept when the scaled height would exceed it and
            // replaced by the scaled height otherwise.
            float bitmapHeight = 200;
            float tempHeight;
            switch (owner.imageToDisplay) {
                case 0:
                    float originalWidth = bitmap.getWidth();
                    float originalHeight = bitmap.getHeight();
                    // Breedte volgens de oriëntatie, hoogte begrensd op 200
                    if (originalHeight > originalWidth) {
                        bitmapWidth = 180;
                        tempHeight = 180 / originalWidth * originalHeight;
                    } else if (originalHeight == originalWidth) {
                        tempHeight = 200 / originalWidth * originalHeight;
                        bitmapWidth = 200;
                    } else if (originalHeight < bitmap.getWidth()) {
                        bitmapWidth = 220;
                        tempHeight = 220 / originalWidth * originalHeight;
                    } else {
                        tempHeight = 0;
                        bitmapWidth = 0;
                    }
                    if (tempHeight > 200) {
                        bitmapWidth = 200 / originalHeight * originalWidth;
                    } else {
                        bitmapHeight = tempHeight;
                    }
                    // The blurred result replaces the bitmap, so both the shadow mask and the
                    // cover drawn below come from the blurred image.
                    bitmap = FontUtils.blurBitmap(bitmap, 2);

                    Paint shadowPaint = new Paint();
                    shadowPaint.setShadowLayer(10, 0, 2, Color.BLACK);

                    BlurMaskFilter blurMaskFilter = new BlurMaskFilter(4 * blurSize, BlurMaskFilter.Blur.OUTER);
                    Paint shadowOnly = new Paint();
                    shadowOnly.setMaskFilter(blurMaskFilter);

                    int[] offsetXY = new int[2];
                    // The OUTER blur grows the mask beyond the bitmap's bounds, and offsetXY
                    // receives how far the mask's origin sits from the bitmap's. The negated
                    // offsets below put the cover back at its place inside the larger image.
                    Bitmap shadowOnlyBitmap = bitmap.extractAlpha(shadowOnly, offsetXY);
                    // copy with mutable set to true is needed because a Canvas can only draw into
                    // a mutable bitmap.
                    Bitmap shadowBitmap = shadowOnlyBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !shadowBitmap.isPremultiplied()) {
                        shadowBitmap.setPremultiplied(true);
                    }
                    Canvas c = new Canvas(shadowBitmap);
                    Paint grayPaint = new Paint();
                    grayPaint.setColor(StorierakApplication.getContext().getResources().getColor(R.color.app_black_65));
                    // The cover's alpha is painted in the grey colour first and the cover itself
                    // on top, so only the blurred outer edge shows as a shadow.
                    c.drawBitmap(bitmap.extractAlpha(), -offsetXY[0], -offsetXY[1], grayPaint);
                    c.drawBitmap(bitmap, -offsetXY[0], -offsetXY[1], null);

                    // Width and height are in dp and converted to pixels, while the margin
                    // resource integer is passed to setMargins without conversion.
                    LinearLayout.LayoutParams bookParams = new LinearLayout.LayoutParams(BookLibrary.getInstance().dpToPx((int) bitmapWidth), BookLibrary.getInstance().dpToPx((int) bitmapHeight));
                    bookParams.setMargins(owner.context.getResources().getInteger(R.integer.shelf_book_spacing), 0, owner.context.getResources().getInteger(R.integer.shelf_book_spacing), 0);
                    holder.view.setLayoutParams(bookParams);
                    holder.view.setImageBitmap(shadowBitmap);
                    break;
                case 1:
                    holder.view.setImageDrawable(new BitmapDrawable(owner.context.getResources(), bitmap));
                    break;
                case 2:
                    // Example: with a screen height of 1920, a 1000x3840 image gives resizeBitmap
                    // 500 and 1870. Smaller images are not resized, yet the view is always set to
                    // 1024 wide and screen height minus 50.
                    if (bitmap.getHeight() > FontUtils.getScreenHeight(owner.context)) {
                        bitmap = FontUtils.resizeBitmap(bitmap.getWidth() * FontUtils.getScreenHeight(owner.context) / bitmap.getHeight(), FontUtils.getScreenHeight(owner.context) - 50, bitmap);
                    }
                    ViewGroup.LayoutParams ownScrollParams = holder.view.getLayoutParams();
                    ownScrollParams.height = FontUtils.getScreenHeight(owner.context) - 50;
                    ownScrollParams.width = 1024;
                    holder.view.setLayoutParams(ownScrollParams);
                    holder.view.setImageDrawable(new BitmapDrawable(owner.context.getResources(), bitmap));

                    break;
            }
		} else {
			// A missing bitmap still replaces whatever the view showed before with the
			// placeholder.
			holder.view.setImageResource(R.drawable.reg_pic3);
		}
    }

}
