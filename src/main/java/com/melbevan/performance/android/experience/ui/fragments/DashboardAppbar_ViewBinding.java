/*
 * ButterKnife binding for the dashboard app bar. The constructor finds the avatar, collapsing
 * toolbar and toolbar menu in the source view and assigns them to the target, and unbind clears
 * them again. Each lookup is required, so a missing id or a wrong view type fails when binding.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class DashboardAppbar_ViewBinding<T extends DashboardAppbar> implements Unbinder {
    protected T target;

    public DashboardAppbar_ViewBinding(T target, View source) {
        this.target = target;

        target.avatar = Utils.findRequiredViewAsType(source, R.id.profile_pic, "field 'avatar'", ImageView.class);
        target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar,
            "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
        target.toolbarMenu = Utils.findRequiredView(source, R.id.toolbar_menu, "field 'toolbarMenu'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind a second time throws here, because the first call cleared target before
        // nulling the views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatar = null;
        target.collapsingToolbarLayout = null;
        target.toolbarMenu = null;
    }
}
