/*
 * Wires the success dialog's message and OK button from the inflated popup layout into the
 * fragment, and undoes that in unbind; ButterKnife.bind constructs it and the fragment keeps it as
 * its Unbinder.
 */
package com.melbevan.performance.android.experience.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class UserImportSuccessDialogFragment_ViewBinding<T extends UserImportSuccessDialogFragment> implements Unbinder {
    protected T target;

    private View view;

    public UserImportSuccessDialogFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.mMessage = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessage'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ok_button, "method 'onClick_okButton'");
        view.setOnClickListener(new SuccessOkButtonClickListener(this, target));
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since the first one cleared target; unbinding also removes the
        // OK click listener.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mMessage = null;

        view.setOnClickListener(null);
        view = null;

        this.target = null;
    }
}
