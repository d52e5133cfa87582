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
     * Scales by xdpi / 160. At xdpi 320, 10 dp gives 20 px.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Inverse of dpToPx, rounded. At xdpi 320, 21 px gives 11 dp.
     */
    public int pxToDp(int px) {
        return Math.round(px / (Resources.getSystem().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

}
