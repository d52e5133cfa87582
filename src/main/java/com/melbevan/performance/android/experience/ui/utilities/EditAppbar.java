/*
 * App bar for an edit screen, holding a toolbar with a title, a navigation button and a toggle
 * image button. After inflation, view binding fills the toolbar and button fields and installs an
 * edit-mode navigation listener. setup then sets the title, stores the hosting fragment, swaps in
 * a back arrow with a fragment listener, and hooks the toggle button to the caller's save action.
 * cancelEdit leaves edit mode, hides the keyboard through the stored fragment, and shows a discard
 * confirmation when showDiscardDialog is set.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melbevan.performance.android.experience.R;

public class EditAppbar extends AppBarLayout {
    Toolbar mToolbar;

    ImageButton mToggleButton;

    Fragment parentFragment;

    private final String dialogTag = "dialog";
    /**
     * Built once per instance; each show() call creates and displays a new dialog from it.
     */
    private AlertDialog.Builder discardDialogBuilder;

    public boolean editing = false;
    public boolean showDiscardDialog = false;

    public EditAppbar(Context context) {
        super(context);
        buildDiscardDialog(context);
    }

    public EditAppbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildDiscardDialog(context);
    }

    private void buildDiscardDialog(Context context) {

        discardDialogBuilder = (new AlertDialog.Builder(context))
                .setMessage(context.getString(R.string.discard_changes_without_saving))
                .setPositiveButton(context.getString(R.string.continue_text), new AppbarCancelListener(this))
                .setNegativeButton(context.getString(R.string.cancel_caps), new AppbarConfirmListener(this));
    }

    /**
     * Does nothing until setParent has supplied a fragment whose view exists, because the keyboard
     * is hidden through that view's window token.
     */
    final void hideKeyboard(){
        if(parentFragment!=null && parentFragment.getView()!=null) {
            InputMethodManager imm = (InputMethodManager) parentFragment.getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(parentFragment.getView().getWindowToken(), 0);
        }
    }

    public void cancelEdit(){
        editing = false;
        hideKeyboard();
        if (showDiscardDialog) {
            discardDialogBuilder.show();
        } else {
            showDiscardDialog = false;
        }
    }

    /**
     * Must run after onFinishInflate, because it uses the bound toolbar and toggle button; it
     * replaces the navigation listener installed there.
     */
    public void setup(String title, Fragment parent, View.OnClickListener saveListener) {
        setToolbarTitle(title);
        setParent(parent);
        mToggleButton.setImageResource(R.drawable.ic_check_black_24dp);

        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24px);
        mToolbar.setNavigationOnClickListener(new AppbarFragmentClickListener(this, parent));
        mToggleButton.setOnClickListener(saveListener);
    }

    public Toolbar getToolbar() { return mToolbar; }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding happens here because the child views exist only once inflation has finished.
        ButterKnife.bind(this);
        mToolbar.setNavigationOnClickListener(new AppbarEditClickListener(this));
    }

    public void setParent(Fragment parent) {
        parentFragment = parent;
    }

    public void setToolbarTitle(String title) {
        TextView titleTextView = (TextView) findViewById(R.id.toolbar_title);
        titleTextView.setText(title);
        FontUtils.applyFont(getContext(), titleTextView, "fonts/UnitedSansReg-Medium_TAB.otf");
    }
}
