package com.roughike.bottombar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for roughike BottomBar 1.x (not served): a row of tabs, each an icon over a title,
 * placed below a given view. One tab is selected at a time; the listener hears each choice.
 */
public class BottomBar extends LinearLayout {
    private static final String STATE_POSITION = "BOTTOM_BAR_POSITION";

    private final SparseIntArray tabColors = new SparseIntArray();
    private OnTabClickListener listener;
    private int currentPosition;
    private int textAppearance;
    private boolean fixedMode;

    public BottomBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * Puts a new bar below view, the two taking view's place in its parent, and takes the
     * selected position from savedInstanceState when there is one.
     */
    public static BottomBar attach(View view, Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) view.getParent();
        int index = parent.indexOfChild(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        parent.removeViewAt(index);
        LinearLayout column = new LinearLayout(view.getContext());
        column.setOrientation(VERTICAL);
        column.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        BottomBar bar = new BottomBar(view.getContext());
        column.addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        parent.addView(column, index, params);
        if (savedInstanceState != null) {
            bar.currentPosition = savedInstanceState.getInt(STATE_POSITION, 0);
        }
        return bar;
    }

    /** Shows every tab's title, not only the selected one's. */
    public void useFixedMode() {
        fixedMode = true;
        updateTabs();
    }

    /** This bar never lies under a translucent navigation bar, so there is no padding to drop. */
    public void noNavBarGoodness() {
    }

    /** This bar never lies under a translucent status bar, so there is no offset to drop. */
    public void noTopOffset() {
    }

    public void setItems(BottomBarTab... tabs) {
        removeAllViews();
        for (int i = 0; i < tabs.length; i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 12, 0, 12);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(tabs[i].iconResource);
            tab.addView(icon);
            TextView title = new TextView(getContext());
            title.setText(tabs[i].titleResource);
            title.setGravity(Gravity.CENTER);
            if (textAppearance != 0) {
                TextViewCompat.setTextAppearance(title, textAppearance);
            }
            tab.addView(title);
            final int position = i;
            tab.setOnClickListener(v -> selectTabAtPosition(position, true));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        currentPosition = Math.max(0, Math.min(currentPosition, tabs.length - 1));
        updateTabs();
    }

    public void setTextAppearance(int resId) {
        textAppearance = resId;
        for (int i = 0; i < getChildCount(); i++) {
            TextViewCompat.setTextAppearance((TextView) ((ViewGroup) getChildAt(i)).getChildAt(1), resId);
        }
    }

    /** The bar takes this colour while the tab at position is selected. */
    public void mapColorForTab(int position, int color) {
        tabColors.put(position, color);
        updateTabs();
    }

    /** Sets the listener and tells it at once of the tab now selected, if there are tabs. */
    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
        if (listener != null && getChildCount() > 0) {
            listener.onTabSelected(currentPosition);
        }
    }

    /** Selects a tab as a tap does: the listener hears it as selected, or reselected if it was. */
    public void selectTabAtPosition(int position, boolean animate) {
        boolean reselected = position == currentPosition;
        currentPosition = position;
        updateTabs();
        if (listener != null) {
            if (reselected) {
                listener.onTabReSelected(position);
            } else {
                listener.onTabSelected(position);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_POSITION, currentPosition);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) getChildAt(i);
            boolean selected = i == currentPosition;
            tab.setSelected(selected);
            tab.setAlpha(selected ? 1f : 0.6f);
            tab.getChildAt(1).setVisibility(fixedMode || selected ? VISIBLE : GONE);
        }
        if (tabColors.indexOfKey(currentPosition) >= 0) {
            setBackgroundColor(tabColors.get(currentPosition));
        }
    }
}
