/*
 * Provides the app bar for the import screen: once inflated, it binds its toolbar, shows a back
 * icon and routes navigation clicks to an ImportClickListener built with this bar. setParent
 * stores the UserImportFragment.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.fragments.UserImportFragment;

public class ToggleImportAppbar extends AppBarLayout {

    Toolbar toolbar;

    UserImportFragment parentFragment;

    public ToggleImportAppbar(Context context) {
        super(context);
    }

    public ToggleImportAppbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come first, because toolbar is null until then.
        ButterKnife.bind(this);
        toolbar.setNavigationIcon(R.drawable.ic_menu_back);
        toolbar.setNavigationOnClickListener(new ImportClickListener(this));

    }

    public void setParent(UserImportFragment parent) {
        this.parentFragment = parent;
    }

    public void setToolbarTitle(String title)
    {
        // Unlike ToggleEditAppbar, this applies no custom font to the title.
        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(title);
    }
}
