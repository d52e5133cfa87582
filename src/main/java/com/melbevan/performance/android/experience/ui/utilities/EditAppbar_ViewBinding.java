/*
 * ButterKnife view binding for EditAppbar. The constructor finds the toolbar and toggle button by
 * id in the source view and writes them into the target's fields, and unbind clears them again.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class EditAppbar_ViewBinding<T extends EditAppbar> implements Unbinder {
    protected T target;

    public EditAppbar_ViewBinding(T target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mToggleButton = Utils.findRequiredViewAsType(source, R.id.toggle_button, "field 'mToggleButton'", ImageButton.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one nulls the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mToolbar = null;
        target.mToggleButton = null;

        this.target = null;
    }
}
