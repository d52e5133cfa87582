/*
 * ButterKnife view binding for EditTextWrapper that finds the label TextView by id in the source
 * view, stores it in the target and clears it again on unbind.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class EditTextWrapper_ViewBinding<T extends EditTextWrapper> implements Unbinder {
    protected T target;

    public EditTextWrapper_ViewBinding(T target, View source) {
        this.target = target;

        target.mLabelTextView = Utils.findRequiredViewAsType(source, R.id.textview, "field 'mLabelTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind twice throws, since the target was nulled the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mLabelTextView = null;
        this.target = null;
    }
}
