/*
 * Collapsing app bar whose views are bound by ButterKnife once inflation finishes. The toolbar
 * menu is then made fully transparent and an offset listener that receives this instance is
 * attached. One typeface from the app assets is applied to both the expanded and the collapsed
 * title.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

/**
 * Collapsing appbar of the dashboard. The toolbar menu starts transparent and an offset
 * listener reacts to the scrolling of the appbar.
 */
public class DashboardAppbar extends AppBarLayout {

    ImageView avatar;
    CollapsingToolbarLayout collapsingToolbarLayout;
    View toolbarMenu;
    /**
     * Starts true, and appbarOffset starts at zero; no code in this class changes either of them.
     */
    boolean expanded = true;
    int appbarOffset;

    public DashboardAppbar(Context context) {
        super(context);
    }

    public DashboardAppbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initToolbarMenu() {
        toolbarMenu.setAlpha(0f);
        addOnOffsetChangedListener(new DashboardAppbarOffsetListener(this));
    }

    private void setupTitleTypeface() {
        Typeface serifRegular =
            Typeface.createFromAsset(getContext().getAssets(), "fonts/UnitedSansReg-Medium_TAB.otf");
        collapsingToolbarLayout.setExpandedTitleTypeface(serifRegular);
        collapsingToolbarLayout.setCollapsedTitleTypeface(serifRegular);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to run before the two setup steps, because both dereference fields that the
        // binding fills; without it they would throw NullPointerException.
        ButterKnife.bind(this);
        initToolbarMenu();
        setupTitleTypeface();
    }
}
