/*
 * Shows an import-failed message at the bottom of the screen, chosen from an array of error codes.
 * onCreateDialog inflates the shared import popup layout, binds its views through ButterKnife and
 * sets title and message. The layout's OK button dismisses the dialog, onDismiss then reports
 * RESULT_CANCELED to the target fragment, onResume sizes and places the window, and onDestroyView
 * releases the bindings.
 */
package com.melbevan.performance.android.experience.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.R;

public class UserImportFailureDialogFragment extends DialogFragment {
    private static boolean shown = false;
    private Unbinder unbinder;
    TextView mTitle;
    TextView mMessage;
    private long[] errorCodes;
    private Activity activity;

    public static UserImportFailureDialogFragment newInstance(long[] code) {
        UserImportFailureDialogFragment frag = new UserImportFailureDialogFragment();
        Bundle args = new Bundle();
        args.putLongArray("error_code", code);
        shown = false;
        frag.setArguments(args);
        return frag;
    }

    public void onClick_okButton() {
        dismiss();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Without arguments the fallback array is used; its third element, -7, matches no branch
        // below, so the general error text is shown.
        errorCodes = (getArguments() != null) ? getArguments().getLongArray("error_code") : new long[]{-1, -1, -7};
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.import_run_popup, null);
        // mTitle and mMessage stay null until this bind, so it must precede the setText calls.
        unbinder = ButterKnife.bind(this, contentView);
        builder.setView(contentView);

        mTitle.setText(R.string.import_failed);

        // Only the third code is read, so the array needs at least three elements. Example: {0, 0,
        // -2} shows already_exists, while -5, -7 or any unlisted value shows general_error.
        if (errorCodes[2] == -1) {
            mMessage.setText(R.string.invalid_link);
        } else if (errorCodes[2] == -2) {
            mMessage.setText(R.string.already_exists);
        } else if (errorCodes[2] == -3) {
            mMessage.setText(R.string.invalid_file);
        } else if (errorCodes[2] == -4) {
            mMessage.setText(R.string.package_failed);
        } else if (errorCodes[2] == -6) {
            mMessage.setText(R.string.no_network_connection);
        } else {
            mMessage.setText(R.string.general_error);
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        return alertDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields and the OK listener; the binding cannot be unbound twice.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Fragment targetFragment = getTargetFragment();
        // The request code is the fixed value 2, not the target request code; this runs on every
        // dismissal, the OK button included.
        int requestCode = 2;
        int resultCode = Activity.RESULT_CANCELED;
        targetFragment.onActivityResult(requestCode, resultCode, getActivity().getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set dialog size and position
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        // Sizes are in dp, converted for the current density: at density 2.0, 320 dp gives 640 px
        // and 225 dp gives 450 px, and the casts drop any fraction.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320,
                getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 225,
                getResources().getDisplayMetrics());
        int gravityBottomPadding =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        params.width = width;
        params.height = height;
        // With the bottom gravity set in onCreateDialog, y lifts the window 20 dp above the bottom
        // edge.
        params.y = gravityBottomPadding;
        getDialog().getWindow().setAttributes(params);
    }
}
