/*
 * Shows an import-succeeded message at the bottom of the screen for a run or a track.
 * onCreateDialog inflates the shared import popup layout, binds its message and OK button through
 * ButterKnife and builds the dialog. OK calls onClick_okButton to dismiss, onDismiss reports
 * RESULT_OK to the target fragment, onResume sizes and places the window, and onDestroyView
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

public class UserImportSuccessDialogFragment extends DialogFragment {
    private Unbinder unbinder;
    TextView mMessage;
    private boolean isRun;

    public static UserImportSuccessDialogFragment newInstance(boolean isRun) {
        UserImportSuccessDialogFragment frag = new UserImportSuccessDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_run", isRun);
        frag.setArguments(args);
        return frag;
    }


    public void onClick_okButton() {
        dismiss();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance.
        isRun = getArguments().getBoolean("is_run");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.import_run_popup, null);
        unbinder = ButterKnife.bind(this, contentView);
        builder.setView(contentView);

        // For a run the message keeps the layout's text; only a track replaces it. The title view
        // isn't bound here, so it too keeps its layout text.
        if (!isRun) {
            mMessage.setText(R.string.track_successful_import);
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        return alertDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Fragment targetFragment = getTargetFragment();
        // Unlike the failure dialog, this passes on the target request code; it runs on every
        // dismissal, the OK button included.
        int requestCode = getTargetRequestCode();
        int resultCode = Activity.RESULT_OK;
        targetFragment.onActivityResult(requestCode, resultCode, getActivity().getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set dialog size and position
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        // 320 by 225 dp converted for the screen density, e.g. 960 by 675 px at density 3.0; y
        // then lifts the bottom-gravity window 20 dp.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320,
                getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 225,
                getResources().getDisplayMetrics());
        int gravityBottomPadding =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        params.width = width;
        params.height = height;
        params.y = gravityBottomPadding;
        getDialog().getWindow().setAttributes(params);
    }
}
