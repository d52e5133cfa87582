package com.melbevan.performance.android.experience.ui.dialogs;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;

/**
 * Provides a reusable single-select dialog.
 *
 * <p>Pass in all of your arguments upon creation and then show this dialog.
 * When an item is chosen, the listener is notified and the dialog is dismissed.</p>
 */
public class SingleChoiceDialog {
    /**
     * Package-private so ChoiceClickListener can update it after a click.
     */
    int selectedIndex = 0;
    OnChoiceSelectedListener listener;
    ArrayAdapter<String> adapter;
    AlertDialog dialog;

    /**
     * Create a new single-selection dialog.
     * @param adapter The adapter for the dialog, contains all of the selectable items and values.
     * @param title The title of the dialog box
     * @param listener The listener which receives callbacks on item selected.
     * @param index The index that should be marked as currently selected
     */
    public SingleChoiceDialog(ArrayAdapter<String> adapter, String title,
                              OnChoiceSelectedListener listener, int index) {
        this.listener = listener;
        this.adapter = adapter;
        // The item checked when the dialog opens; -1 checks nothing.
        this.selectedIndex = index;

        // The dialog is built from the adapter's context, so that context must be an activity for
        // show() to work.
        dialog = new AlertDialog.Builder(adapter.getContext())
                .setTitle(title)
                .setSingleChoiceItems(adapter, selectedIndex, new ChoiceClickListener(this))
                .create();
    }

    /**
     * Get the currently marked selected index.
     * @return The selected index
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Notify the listener of the index selected.
     * @param index The selected index
     */
    public void notifyListener(int index) {
        if (listener != null) {
            // index must lie within the adapter, or getItem throws. With no listener the choice is
            // only stored.
            listener.onChoiceSelected(index, adapter.getItem(index));
        }
    }

    /**
     * Show the dialog.
     */
    public void show() {
        dialog.show();
    }

    /**
     * Listener for all single select dialogs.
     */
    public interface OnChoiceSelectedListener {
        void onChoiceSelected(int index, String value);
    }
}
