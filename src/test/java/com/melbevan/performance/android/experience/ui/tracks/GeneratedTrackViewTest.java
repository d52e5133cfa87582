/*
 * Checks, under Robolectric with native graphics so the bitmap holds real pixels, that
 * GeneratedTrackView keeps a usable map bitmap when its layout shrinks. The test lays the view out
 * at 400x300, draws one segment, shrinks the view to 200x150 and draws a second segment. It then
 * checks that the bitmap is not recycled, is 200 wide and has at least one pixel that inked
 * counts.
 */
package com.melbevan.performance.android.experience.ui.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The drawn track outline when the view's size changes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeneratedTrackViewTest {

    @Test
    public void shrunkViewKeepsDrawingTheTrack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GeneratedTrackView view = new GeneratedTrackView(activity, null);
        activity.setContentView(view, new FrameLayout.LayoutParams(400, 300));
        // Runs the pending layout work so the view has its 400x300 size before the first segment
        // is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        view.drawTrackSegment(10, 10, 150, 100);
        view.setLayoutParams(new FrameLayout.LayoutParams(200, 150));
        // Lets the relayout to 200x150 happen before the second segment is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        // the first segment lies below the kept 200x150 corner; this one is drawn after the shrink
        view.drawTrackSegment(150, 100, 20, 120);
        assertFalse(view.getMapBitmap().isRecycled());
        assertEquals(200, view.getMapBitmap().getWidth());
        assertTrue("the segment drawn after the shrink shows", inked(view.getMapBitmap()) > 0);
    }

    /** How many pixels are not transparent. */
    private static int inked(Bitmap bitmap) {
        int inked = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Counts every pixel whose packed ARGB int is not 0, so a result of 0 means a
                // blank bitmap.
                inked += bitmap.getPixel(x, y) != 0 ? 1 : 0;
            }
        }
        return inked;
    }
}
