/*
 * EditText that lets a hosting fragment react to the Back key before the soft keyboard consumes
 * it.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.melbevan.performance.android.experience.ui.fragments.BaseFragment;

public class EditTextFP extends EditText {
    private BaseFragment parentHost;

    public EditTextFP(Context context) {
        super(context);
    }

    public EditTextFP(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // With a host set, Back is consumed and focus is handed to the host; without one,
        // returning false lets normal Back handling go ahead.
        if (keyCode == KeyEvent.KEYCODE_BACK && parentHost != null) {
            parentHost.focusView();
            return true;
        } else {
            return false;
        }
    }

    public void setParent(BaseFragment parent) {
        parentHost = parent;
    }
}
