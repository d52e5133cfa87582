/*
 * Handles the share button of ExportDialogFragment: it closes the dialog, then offers the exported
 * file to other apps through a send intent and the system chooser.
 */
package com.melbevan.performance.android.experience.ui.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.melbevan.performance.android.experience.R;

import java.io.File;

/**
 * Simple click listener for the first button of the export dialog.
 */
class ShareClickListener implements DialogInterface.OnClickListener {
    final ExportDialogFragment fragment;

    ShareClickListener(ExportDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dismiss();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_SUBJECT, fragment.fileName);
        // The authority, package name plus ".fileprovider", must match a FileProvider declared by
        // the app; the file is taken from external storage at the csv_file_path resource followed
        // by the file name.
        Uri uri = FileProvider.getUriForFile(fragment.getActivity(),
                fragment.getActivity().getApplicationContext().getPackageName() + ".fileprovider",
                new File(Environment.getExternalStorageDirectory().getPath() +
                        fragment.getActivity().getString(R.string.csv_file_path) + fragment.fileName));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app the user picks read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, fragment.getActivity().getString(R.string.ford_performance));
        fragment.startActivityForResult(chooser, 1337);
    }
}
