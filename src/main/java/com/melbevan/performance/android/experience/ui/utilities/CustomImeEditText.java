/*
 * EditText that rewrites the action shown on the soft keyboard's Enter key. A boolean XML
 * attribute read in the constructor picks Done or Next. onCreateInputConnection swaps that action
 * into the options the base class produced and clears the flag that would hide the Enter action.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.melbevan.performance.android.experience.R;

public class CustomImeEditText extends EditText {

    /**
     * IME action swapped in by onCreateInputConnection; it stays 0 when the one-argument
     * constructor is used, so the OR then adds no action bits.
     */
    private int enterActionFlag;

    public CustomImeEditText(Context context) {
        super(context);
    }

    public CustomImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomImeEditText, 0, 0);
        if (a != null) {
            // true for done, false for next
            enterActionFlag = a.getBoolean(0, false) ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT;
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        // Options are rewritten only when the masked action shares a bit with IME_ACTION_DONE; the
        // XOR zeroes the whole action field before the new action is ORed in.
        if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
            // clear the current action, replace with the ime action we want
            outAttrs.imeOptions ^= imeActions;
            outAttrs.imeOptions |= enterActionFlag;
        }
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return conn;
    }
}
