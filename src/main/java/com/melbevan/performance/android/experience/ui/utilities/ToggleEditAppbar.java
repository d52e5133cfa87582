/*
 * Provides an app bar with an edit toggle and a back navigation icon whose behaviour depends on
 * the edit state. The constructors prepare a discard dialog, and onFinishInflate binds the views
 * and routes navigation clicks to a ToolbarNavigationClickListener. The toggle flips editEnabled
 * through setEditEnabled, which swaps the icons, notifies the EditStateListener and animates the
 * toggle background. exitEdit either shows the discard dialog, when hasUnsavedChanges is set, or
 * leaves edit mode at once. setParent must be called before edit mode is turned off, because that
 * path reads the parent fragment's view.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melbevan.performance.android.experience.R;

public class ToggleEditAppbar extends android.support.design.widget.AppBarLayout {

    /**
     * Receives the new state after every setEditEnabled call.
     */
    public interface EditStateListener {
        void onEditStateChanged(boolean state);
    }

    /**
     * Called on a navigation click only when the bar is neither editing nor flagged with unsaved
     * changes.
     */
    public interface NavigationClickListener {
        void onNavigationClick();
    }

    /**
     * The three view fields are filled by ToggleEditAppbar_ViewBinding in onFinishInflate.
     */
    ImageButton mToggleButton;

    Toolbar mToolbar;

    FrameLayout mToggleBackground;

    /**
     * Supplies the view used to hide the keyboard and take focus back. The navigation listener
     * casts it to BaseFragment.
     */
    Fragment parentFragment;

    NavigationClickListener endClickListener;
    public boolean editToggled = false;
    /**
     * Set by code outside this class. When true, exitEdit shows the dialog instead of leaving edit
     * mode.
     */
    public boolean hasUnsavedChanges = false;
    public boolean editEnabled = false;

    private EditStateListener editListener;

    public ToggleEditAppbar(Context context) {
        super(context);
        // The dialog is built in both constructors, so exitEdit can show it whichever way the view
        // was created.
        buildDiscardDialog(context);
    }

    public ToggleEditAppbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildDiscardDialog(context);
    }

    private AlertDialog.Builder discardDialog;

    /**
     * The positive button goes to an EditCancelListener, and the negative button goes to a
     * DiscardConfirmListener, which leaves the unsaved flag set.
     */
    private void buildDiscardDialog(Context context) {
        discardDialog = new AlertDialog.Builder(context)
                // Set the dialog message
                .setMessage(context.getString(R.string.discard_changes_without_saving))
                        // Set the action buttons
                .setPositiveButton(context.getString(R.string.continue_text), new EditCancelListener(this))
                .setNegativeButton(context.getString(R.string.cancel_caps), new DiscardConfirmListener(this));
    }

    /**
     * Does nothing while the parent fragment or its view is null.
     */
    final void hideKeyboard() {
        if (parentFragment != null && parentFragment.getView() != null) {
            InputMethodManager imm = (InputMethodManager) parentFragment.getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(parentFragment.getView().getWindowToken(), 0);
        }
    }

    public void exitEdit() {
        editToggled = false;
        hideKeyboard();
        if (hasUnsavedChanges) {
            // Edit mode stays on while the dialog is open; only editToggled has been cleared.
            discardDialog.show();
        } else {
            setEditEnabled(false);
            hasUnsavedChanges = false;
        }

    }

    public void clearNavigationIcon() {
        mToolbar.setNavigationIcon(null);
    }

    public void updateNavigationIcon() {
        // Unlike setEditEnabled(false), which removes the icon, this keeps a back icon outside
        // edit mode.
        mToolbar.setNavigationIcon(editEnabled ? R.drawable.ic_arrow_back_white_24px : R.drawable.ic_menu_back);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs before the listener is attached, because mToolbar is null until binding.
        ButterKnife.bind(this);
        mToolbar.setNavigationOnClickListener(new ToolbarNavigationClickListener(this));

    }

    /**
     * For example, with editEnabled false a click makes it true, which shows the check icon and
     * the back arrow.
     */
    public void onToggleClicked() {
        editToggled = true;
        editEnabled = !editEnabled;
        setEditEnabled(editEnabled);
    }

    /**
     * The parameter shadows the field, so each branch writes the field explicitly.
     */
    public void setEditEnabled(boolean editEnabled) {
        if (editEnabled) {
            this.editEnabled = true;
            mToggleButton.setImageResource(R.drawable.ic_check_black_24dp);
            mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24px);
        } else {
            this.editEnabled = false;
            mToggleButton.setImageResource(R.drawable.ic_create_black_24dp);
            mToolbar.setNavigationIcon(null);
            hideKeyboard();
            // Moves focus to the fragment's root so it leaves the edited input.
            if (parentFragment.getView() != null) {
                parentFragment.getView().requestFocus();
            }
        }

        if (editListener != null) {
            editListener.onEditStateChanged(editEnabled);
        }
        // Passes the inverse of the new state to the reveal animation on the toggle background.
        RevealAnimations.animateCircularReveal(mToggleBackground, mToggleButton, !editEnabled);
    }

    public void setEndClick(NavigationClickListener listener) {
        endClickListener = listener;
    }

    public void setListener(EditStateListener listener) {
        editListener = listener;
    }

    public void setParent(Fragment parent) {
        this.parentFragment = parent;
    }

    public void setToolbarTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(title);
        // The font is applied again on every title change.
        FontUtils.applyFont(getContext(), titleView, "fonts/UnitedSansReg-Medium_TAB.otf");
    }

    public void setToolbarTitleOnly(String title) {
        // INVISIBLE rather than GONE keeps the button's space, so the title does not shift.
        mToggleButton.setVisibility(View.INVISIBLE);
        setToolbarTitle(title);
    }

}
