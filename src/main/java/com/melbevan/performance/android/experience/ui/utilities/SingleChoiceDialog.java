/*
 * Wraps an AlertDialog that lists an adapter's strings with one row preselected, and reports a
 * chosen index and its string to an optional listener through notifySelection.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;

public class SingleChoiceDialog {

    public interface OnItemSelectedListener {
        void onItemSelected(int which, String item);
    }

    ArrayAdapter<String> adapter;
    AlertDialog dialog;
    int selectedIndex = 0;
    OnItemSelectedListener listener;

    public SingleChoiceDialog(ArrayAdapter<String> adapter, String title, int selectedIndex, OnItemSelectedListener listener) {
        this.listener = listener;
        this.adapter = adapter;
        this.selectedIndex = selectedIndex;
        // The dialog is built right away from the adapter's context, and its click handler
        // receives this instance.
        this.dialog = new AlertDialog.Builder(adapter.getContext())
                .setTitle(title)
                .setSingleChoiceItems(adapter, this.selectedIndex, new DialogDismissListener(this))
                .create();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Does nothing without a listener; otherwise it looks up the item in the adapter at that
     * index.
     */
    public void notifySelection(int index) {
        if (listener != null) {
            String item = adapter.getItem(index);
            listener.onItemSelected(index, item);
        }
    }

}
