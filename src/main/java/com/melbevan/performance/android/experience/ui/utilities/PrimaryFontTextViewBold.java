/*
 * TextView that gets its bold typeface from FontUtils when it is constructed, whichever
 * constructor is used.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's bold face.
 */
public class PrimaryFontTextViewBold extends TextView {

    public PrimaryFontTextViewBold(Context context) {
        this(context, null);
    }

    public PrimaryFontTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after super, once the view exists; both constructors end here.
        FontUtils.applyFont(context, this, "fonts/UnitedSansReg-Bold_TAB.otf");
    }
}
