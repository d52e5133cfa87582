package com.melbevan.performance.android.experience.ui.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A4: the drawn track outline when the view's size changes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeneratedTrackViewTest {

    @Test
    public void shrunkViewKeepsDrawingTheTrack() {
        GeneratedTrackView view = new GeneratedTrackView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 400, 300);
        view.drawTrackSegment(10, 10, 150, 100);
        view.layout(0, 0, 200, 150);
        view.drawTrackSegment(150, 100, 20, 120);
        assertFalse(view.getMapBitmap().isRecycled());
        assertEquals(200, view.getMapBitmap().getWidth());
    }
}
