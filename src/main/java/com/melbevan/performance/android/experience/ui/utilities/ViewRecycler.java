/*
 * Static helper that frees an ImageView's bitmap memory once the view is done with it.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Frees the image of a view that is recycled.
 */
public class ViewRecycler {

    /**
     * Takes the drawable off the view and recycles its bitmap, if it holds one.
     */
    public static void recycle(ImageView view) {
        Drawable drawable = view.getDrawable();
        // The view is cleared before the recycle so it never draws a recycled bitmap; no other
        // view may still show this bitmap, since recycling frees it for all of them.
        view.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
