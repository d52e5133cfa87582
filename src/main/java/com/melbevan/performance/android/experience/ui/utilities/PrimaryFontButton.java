/*
 * Button that gets its typeface from FontUtils when it is constructed, whichever constructor is
 * used.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in the app's medium face.
 */
public class PrimaryFontButton extends Button {

    public PrimaryFontButton(Context context) {
        this(context, null);
    }

    public PrimaryFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after super, once the view exists; both constructors end here.
        FontUtils.applyFont(context, this, "fonts/UnitedSansReg-Medium_TAB.otf");
    }
}
