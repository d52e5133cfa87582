/*
 * TextView that gets its light typeface from FontUtils when it is constructed, whichever
 * constructor is used.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's light face.
 */
public class PrimaryFontTextViewLight extends TextView {

    public PrimaryFontTextViewLight(Context context) {
        this(context, null);
    }

    public PrimaryFontTextViewLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after super, once the view exists; both constructors end here.
        FontUtils.applyFont(context, this, "fonts/UnitedSansReg-Light_TAB.otf");
    }
}
