/*
 * Reacts to a pick in the export options dialog. It first checks the network, then reads the text
 * of the picked row and starts either the CSV export or the VBO export for the track, depending on
 * which of the two option strings it was built with matches that text.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.fragments.CsvExporter;
import com.melbevan.performance.android.experience.ui.fragments.VboExportFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles a click on an item of the export options dialog.
 */
class ExportOptionsListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final String firstOption;
    final String secondOption;
    final long trackId;

    /**
     * Note that trackId comes before secondOption in the argument list.
     */
    ExportOptionsListener(MainActivity activity, String firstOption, long trackId, String secondOption) {
        this.activity = activity;
        this.firstOption = firstOption;
        this.trackId = trackId;
        this.secondOption = secondOption;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Check network availability before exporting
        if (NetworkUtils.checkNetworkConnected(activity, R.string.export_failed)) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The adapter item at the clicked position is cast to String, so the dialog's list
            // must hold strings.
            String menuText = (String) ((AlertDialog) dialog).getListView().getAdapter().getItem(which);
            // StringUtils.equals is null-safe, and text that matches neither option does nothing.
            if (StringUtils.equals(menuText, firstOption)) {
                CsvExporter.start(trackId, activity);
            } else if (StringUtils.equals(menuText, secondOption)) {
                VboExportFragment.exportVbo(trackId, activity);
            }
        }
    }
}
