/*
 * Vertical layout that adds a styled label above an EditText declared as its first child in XML.
 * The attribute constructor reads the label text and the enabled and disabled label colours.
 * onFinishInflate moves the EditText below an inflated label, binds the label view and records the
 * EditText's key listener. setEnabled then switches between an editable look and a read-only,
 * ellipsized look by swapping that key listener, the background alpha and the label colour. Back
 * presses move focus to the view of the fragment set through setHost.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melbevan.performance.android.experience.R;

public class EditTextWrapper extends LinearLayout {
    TextView mLabelTextView;

    public EditText editText;

    Fragment parentFragment;
    ToggleEditAppbar toggleAppbar;
    AlertDialog.Builder discardDialogBuilder;
    private String labelText;
    private int labelColor;
    private int disabledlabelColor;
    /**
     * Captured at the end of onFinishInflate so that setEnabled(true) can restore typing after
     * setEnabled(false) has removed the listener.
     */
    private KeyListener defaultKeyListener;
    /**
     * Set only by the attribute constructor; the font calls in onFinishInflate read it.
     */
    private Context context;

    public EditTextWrapper(Context context) {
        super(context);
        buildDiscardDialog(context);
    }

    public EditTextWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextWrapper);
        this.labelText = a.getString(0);
        // Attribute index 1 is the enabled label colour, which also tints the EditText background;
        // index 2, the disabled colour, defaults to -1.
        this.labelColor = a.getInt(1, ContextCompat.getColor(context, R.color.dodger_blue_100));
        this.disabledlabelColor = a.getInt(2, -1);
        setOrientation(VERTICAL);
        a.recycle();
        this.context = context;
        buildDiscardDialog(context);
    }

    final void hideKeyboard(){
        if(parentFragment!=null && parentFragment.getView()!=null) {
            InputMethodManager imm = (InputMethodManager) parentFragment.getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(parentFragment.getView().getWindowToken(), 0);
        }
    }

    private void buildDiscardDialog(Context context) {
        this.discardDialogBuilder = (new AlertDialog.Builder(context))
                .setMessage(context.getString(R.string.discard_changes_without_saving))
                .setPositiveButton(context.getString(R.string.continue_text), new EditWrapperCancelListener(this))
                .setNegativeButton(context.getString(R.string.cancel_caps), new EditWrapperEnableListener(this));
    }

    public void setHost(Fragment parent, ToggleEditAppbar appbar) {
        parentFragment = parent;
        toggleAppbar = appbar;
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getLabelTextView() {
        return mLabelTextView;
    }

    @Override
    protected void onFinishInflate() {
        try {
            super.onFinishInflate();
            // Child 0 must be the EditText; any cast or null failure in this block is caught and
            // logged, leaving the wrapper only partly set up.
            editText = (EditText) getChildAt(0);
            editText.getBackground().setColorFilter(labelColor, PorterDuff.Mode.SRC_IN);
            // Removing and re-adding the EditText places it after the inflated label, so in
            // vertical orientation the label sits above it.
            removeViewAt(0);
            LayoutInflater.from(getContext()).inflate(R.layout.edittext_wrapper, this, true);
            addView(editText);
            ButterKnife.bind(this);
            setLabelText(labelText);
            getLabelTextView().setTextColor(labelColor);
            getEditText().setHint(getLabelTextView().getText());
            FontUtils.applyFont(context, mLabelTextView, "fonts/UnitedSansReg-Bold_TAB.otf");
            FontUtils.applyFont(context, editText, "fonts/UnitedSansReg-Light_TAB.otf");
            editText.setOnKeyListener(new EditWrapperKeyListener(this));
            defaultKeyListener = editText.getKeyListener();
        } catch(Exception e) {
            Log.e("Inflate", "Error: " , e);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && parentFragment != null && parentFragment.getView() != null) {
            parentFragment.getView().requestFocus();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Requires onFinishInflate to have run, since editText and the label view are filled
        // there.
        getEditText().setEnabled(isEnabled());
        if (isEnabled()) {
            getEditText().setKeyListener(defaultKeyListener);
            getEditText().setEllipsize(null);
            getEditText().getBackground().setAlpha(255);
            getLabelTextView().setTextColor(labelColor);
        } else {
            // Moving the cursor to 0 and dropping the key listener makes the field read-only, with
            // long text cut by an ellipsis at the end; alpha 0 hides the background drawable.
            getEditText().setSelection(0);
            getEditText().setKeyListener(null);
            getEditText().setEllipsize(TextUtils.TruncateAt.END);
            getEditText().getBackground().setAlpha(0);
            getLabelTextView().setTextColor(disabledlabelColor);
        }
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
        // Null and empty text both hide the label with GONE, so it takes no space in the layout.
        if (this.labelText != null && !this.labelText.isEmpty()) {
            getLabelTextView().setText(this.labelText);
            getLabelTextView().setVisibility(VISIBLE);
        } else {
            getLabelTextView().setVisibility(GONE);
        }
    }
}
