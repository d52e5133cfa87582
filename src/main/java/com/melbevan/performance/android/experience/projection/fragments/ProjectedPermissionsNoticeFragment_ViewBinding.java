/*
 * Connects ProjectedPermissionsNoticeFragment's title and notice fields to the tv_title and
 * tv_notice views, and nulls them on unbind.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.PrimaryFontTextView;

public class ProjectedPermissionsNoticeFragment_ViewBinding<T extends ProjectedPermissionsNoticeFragment> implements Unbinder {

    protected T target;

    public ProjectedPermissionsNoticeFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Throws, naming the field, when a view is missing or is not a PrimaryFontTextView.
        target.mTitleText = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleText'", PrimaryFontTextView.class);
        target.mNoticeText = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'mNoticeText'", PrimaryFontTextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target doubles as the bound flag, so unbind works only once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mTitleText = null;
        target.mNoticeText = null;

        this.target = null;
    }
}
