/*
 * Appbar that switches between a toolbar with a toggle button and an expanded search view.
 * ButterKnife.bind fills the view fields from the inflated layout. Clicks on the toggle call
 * onEditClicked, while the toolbar's navigation button and the search field losing focus both
 * collapse it through setToggle(false). Each switch notifies an optional listener and then runs a
 * circular reveal on the toggle background.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melbevan.performance.android.experience.R;

public class ToggleSearchAppbar extends AppBarLayout {

    Toolbar mToolbar;
    ImageButton mToggleButton;
    FrameLayout mToggleBackground;
    SearchView mSearchView;

    private OnToggleListener listener;

    public ToggleSearchAppbar(Context context) {
        super(context);
    }

    public ToggleSearchAppbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onEditClicked() {
          // A null navigation icon opens search; otherwise this closes it.
          setToggle(mToolbar.getNavigationIcon() == null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the listener setup below, since the view fields stay null until bound.
        ButterKnife.bind(this);
        mToolbar.setNavigationOnClickListener(new SearchBackClickListener(this));
        mSearchView.setOnQueryTextFocusChangeListener(new SearchFocusChangeListener(this));
        FontUtils.applyFont(getContext(), findViewById(R.id.search_view), "fonts/UnitedSansReg-Medium_TAB.otf");
    }

    public void setListener(OnToggleListener listener) {
        this.listener = listener;
    }

    public void setToggle(boolean toggled) {
        if (toggled) {
            mToggleButton.setVisibility(GONE);
            mSearchView.setVisibility(VISIBLE);
            // Un-iconifying expands the search view, and iconifying on close collapses it.
            mSearchView.setIconified(false);
            mToolbar.setVisibility(INVISIBLE);
        } else {
            mToggleButton.setVisibility(VISIBLE);
            mSearchView.setVisibility(INVISIBLE);
            mSearchView.setIconified(true);
            mToolbar.setVisibility(VISIBLE);
        }

        if (listener != null) {
            listener.onToggled(toggled);
        }

        // Runs on both open and close, after the listener has been notified.
        RevealAnimations.animateCircularReveal(mToggleBackground, mToggleButton, !toggled);
    }

    public void setToolbarTitle(String title) {
        // The title view is looked up on every call rather than bound, and the medium font is
        // applied each time.
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title);
        FontUtils.applyFont(getContext(), toolbarTitle, "fonts/UnitedSansReg-Medium_TAB.otf");
    }

    public interface OnToggleListener {
        void onToggled(boolean toggled);
    }
}
