package com.melbevan.performance.android.experience.ui.utilities;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Simple class for dealing with screen density.
 */
public class ScreenUtils {

    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Scales by the logical display density. At density 2.0, 10 dp gives 20 px.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Inverse of dpToPx, rounded. At density 2.0, 21 px gives 11 dp.
     */
    public int pxToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

}
