/*
 * TextView that gets its typeface from FontUtils when it is constructed, whichever constructor is
 * used.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's medium face.
 */
public class PrimaryFontTextView extends TextView {

    public PrimaryFontTextView(Context context) {
        this(context, null);
    }

    public PrimaryFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after super, once the view exists; both constructors end here.
        FontUtils.applyFont(context, this, "fonts/UnitedSansReg-Medium_TAB.otf");
    }
}
