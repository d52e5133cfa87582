/*
 * Shows a non-cancelable dialog titled for a CSV or VBO export, with the exported file name as its
 * message and buttons to share or discard it. newInstance stores the type and name in the
 * arguments, onCreate copies them into fields, and onCreateDialog builds the dialog from them.
 * ShareClickListener reads fileName from this fragment, and DiscardExportClickListener calls the
 * static deleteExportDirectory.
 */
package com.melbevan.performance.android.experience.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;

import com.melbevan.performance.android.experience.R;

import java.io.File;

/**
 * Provides a dialog to share or discard an exported CSV or VBO file.
 */
public class ExportDialogFragment extends DialogFragment {
    private String exportType;
    /**
     * Package-private so ShareClickListener can build the shared file's path and subject.
     */
    String fileName;

    public static ExportDialogFragment newInstance(String type, String name) {
        ExportDialogFragment frag = new ExportDialogFragment();
        Bundle args = new Bundle();
        args.putString("export_type", type);
        args.putString("file_name", name);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Deletes the export directory, and its contents.
     */
    public static void deleteExportDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() +
                "/Android/Acme Racing/");

        // File.delete only removes files and empty directories, so the entries go first and the
        // directory last; nothing happens when the directory is absent.
        if (dir.exists() && dir.isDirectory()) {
            File[] content = dir.listFiles();
            for (int i=0; i<content.length; i++) {
                content[i].delete();
            }
            dir.delete();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches don't close the dialog, so it ends only through share
        // or discard.
        setCancelable(false);

        if (getArguments() != null) {
            fileName = getArguments().getString("file_name");
            exportType = getArguments().getString("export_type");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Any other type, including null, leaves the dialog without a title.
        if ("csv".equals(exportType)) {
            builder.setTitle(getActivity().getString(R.string.export) + " " + getActivity().getString(R.string.csv));
        } else if ("vbo".equals(exportType)) {
            builder.setTitle(getActivity().getString(R.string.export) + " " + getActivity().getString(R.string.vbo));
        }

        builder.setMessage(fileName);
        builder.setPositiveButton(getActivity().getString(R.string.share), new ShareClickListener(this))
               .setNegativeButton(getActivity().getString(R.string.discard), new DiscardExportClickListener(this));

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
