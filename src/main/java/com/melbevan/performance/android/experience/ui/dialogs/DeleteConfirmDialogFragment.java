/*
 * Builds the confirmation shown before runs or tracks are deleted. newInstance stores the type and
 * count in the arguments, onCreate reads them back with the host activity, and onCreateDialog
 * picks the message and wires the delete and cancel buttons to listeners holding this fragment.
 * The delete listener reports the choice to the target fragment; cancel only closes the dialog.
 */
package com.melbevan.performance.android.experience.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.melbevan.performance.android.experience.R;

/**
 * Deletion confirmation dialog for runs or tracks.
 *
 * <p>Dialog wording changes based on the number passed in and the fragment type.</p>
 */
public class DeleteConfirmDialogFragment extends DialogFragment {
    private int fragmentType;
    private int numberSelected;
    private Activity activity;

    /**
     * fragmentId selects the wording, 1 for runs and 2 or 3 for tracks; number is the count of
     * selected items.
     */
    public static DeleteConfirmDialogFragment newInstance(int fragmentId, int number) {
        DeleteConfirmDialogFragment frag = new DeleteConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putInt("number_selected", number);
        args.putInt("fragment_type", fragmentId);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Requires arguments set by newInstance, since getArguments returns null otherwise.
        fragmentType = getArguments().getInt("fragment_type");
        numberSelected = getArguments().getInt("number_selected");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        String message;
        // get the correct string for the dialog (type 1: runs, types 2 and 3: tracks)
        if (fragmentType == 1 && numberSelected <= 1) {
            message = activity.getString(R.string.run_will_be_deleted);
        } else if (fragmentType == 1 && numberSelected > 1) {
            message = numberSelected + activity.getString(R.string.multiple_runs_will_be_deleted);
        } else if (
                (fragmentType == 2 && numberSelected <= 1) ||
                        (fragmentType == 3 && numberSelected <= 1)
                ) {
            message = activity.getString(R.string.track_will_be_deleted);
        }  else {
            message = numberSelected + activity.getString(R.string.multiple_tracks_will_be_deleted);

        }

        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.delete_caps), new DeleteClickListener(this))
                .setNegativeButton(activity.getString(R.string.cancel_caps), new CancelClickListener(this))
                .create();
    }
}
