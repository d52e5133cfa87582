/*
 * Shows upload progress and then the share options for a run or track in a dialog. newInstance
 * stores an is_track flag that onCreateDialog reads back after it inflates the layout and binds
 * the view fields through ButterKnife. The caller then drives the dialog: updateProgress while
 * uploading, and then showFailure or showSuccess. showSuccess posts a ShareLinkUpdater after a
 * delay, and onDismiss cancels that callback and pops the host's back stack. Every show and update
 * method touches bound view fields, so it works only between onCreateDialog and onDestroyView.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;

public class ShareRunPopup extends DialogFragment {

    // injected views
    ProgressBar mProgressBar;
    TextView mHeading;
    TextView mInitializingText;
    ImageView mCompleteIcon;
    ImageView mCancelButton;
    TextView mResultsText;
    TextView mPercentageThrough;
    EditText mShareLinkText;
    RelativeLayout mCopyLinkButton;
    RelativeLayout mShareLinkButton;
    TextView mCopyLinkText;
    TextView mOkButton;
    ProgressBar mLoadingPlaceholder;

    /**
     * Window height in dp, converted to pixels on the first onResume; at a display density of 2.0
     * it becomes 300 px.
     */
    private final int dialogHeightDp = 150;
    private final int progressStepMs = 200;
    /**
     * Delay before the ShareLinkUpdater posted by showSuccess runs, which keeps the success state
     * on screen for one second.
     */
    private final int completeDelayMs = 1000;

    /**
     * Holds the url given to showSuccess; the share and copy actions send whatever it holds at
     * that moment.
     */
    private String shareLink = "";
    /**
     * The handler and the runnable are created only in showSuccess, which is why onDismiss checks
     * handler for null.
     */
    private Handler handler;
    private Runnable dismissRunnable;
    /**
     * Set in onCreateDialog and released in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Keeps the fixed window size to the first onResume, so a later resume does not undo the
     * WRAP_CONTENT height that showFailure sets.
     */
    private boolean needsSizing = true;
    /**
     * Stays false unless the arguments carry is_track; it picks the track heading, the copied text
     * and the share subject.
     */
    private boolean isTrack = false;

    public ShareRunPopup()
    {

    }

    /**
     * The flag goes into the fragment arguments rather than a field, and onCreateDialog reads it
     * from there.
     */
    public static ShareRunPopup newInstance(boolean isTrack){
        ShareRunPopup instance = new ShareRunPopup();
        Bundle data = new Bundle();
        data.putBoolean("is_track", isTrack);
        instance.setArguments(data);
        return instance;
    }

    /**
     * Replaces the progress state with the failure icon, the heading and the message. Tapping the
     * icon triggers a DismissClickListener.
     */
    public void showFailure(String message){
        if(mLoadingPlaceholder.getVisibility() != View.GONE){
            mLoadingPlaceholder.setVisibility(View.GONE);
        }
        if(mPercentageThrough.getVisibility() != View.GONE){
            mPercentageThrough.setVisibility(View.GONE);
        }
        mCompleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_upload_failed, null));
        mCompleteIcon.setOnClickListener(new DismissClickListener(this));
        mCompleteIcon.setVisibility(View.VISIBLE);
        mHeading.setText(R.string.share_run_step_2_failure);
        mProgressBar.setVisibility(View.GONE);
        mCancelButton.setVisibility(View.GONE);
        mResultsText.setText(message);
        mResultsText.setVisibility(View.VISIBLE);
        // the failure step is taller than the fixed height set for the progress step
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * For example, 42 is shown as "42%".
     */
    public void setPercentage(int percentage){
        mPercentageThrough.setText(percentage+"%");
    }

    /**
     * Switches to the success state and keeps the url for sharing. The link view follows after
     * completeDelayMs, once the ShareLinkUpdater runs.
     */
    public void showSuccess(String url){
        mHeading.setText(R.string.share_run_step_2);
        mPercentageThrough.setVisibility(View.GONE);
        mCompleteIcon.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mCancelButton.setVisibility(View.GONE);
        mInitializingText.setVisibility(View.GONE);
        mResultsText.setText(R.string.upload_success);
        mResultsText.setVisibility(View.VISIBLE);
        shareLink = url;

        //allow the dialog to show success for a moment before continuing
        handler = new Handler();
        dismissRunnable = new ShareLinkUpdater(this, url);
        handler.postDelayed(dismissRunnable, completeDelayMs);
    }

    /**
     * Replaces the link field and both buttons with the copied confirmation and the OK button.
     */
    public void showLinkCopied(){
        mShareLinkText.setVisibility(View.GONE);
        mCopyLinkButton.setVisibility(View.GONE);
        mShareLinkButton.setVisibility(View.GONE);
        mHeading.setText(R.string.link_copied_header);
        // getDimension already returns pixels, so the size is passed as COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        mHeading.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_20_dp));
        mCopyLinkText.setVisibility(View.VISIBLE);
        mOkButton.setVisibility(View.VISIBLE);
    }

    /**
     * A progress of 0 keeps the initializing text. The first value above 0 swaps that text and the
     * spinner for the percentage, and the visibility check makes this swap happen only once.
     */
    public void updateProgress(int progress){
        mProgressBar.setProgress(progress);
        setPercentage(progress);
        if(progress > 0 && mInitializingText.getVisibility() == View.VISIBLE) {
            mInitializingText.setVisibility(View.GONE);
            mLoadingPlaceholder.setVisibility(View.GONE);
            mPercentageThrough.setVisibility(View.VISIBLE);
        }
    }

    public void onClick_CancelButton(View v){
        dismiss();
    }

    public void onClick_OkButton(View v){
        dismiss();
    }

    /**
     * Closes the dialog and then opens a chooser for a plain-text send whose text is shareLink.
     * The subject depends on isTrack.
     */
    public void onClick_ShareButton(View v){
        dismiss();
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, isTrack ? getString(R.string.subject_line_track) : getString(R.string.subject_line));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, null));
    }

    /**
     * Puts shareLink on the clipboard under the label "label" and then switches to the copied
     * view.
     */
    public void onClick_copyLinkButton(){
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", shareLink);
        clipboard.setPrimaryClip(clip);
        showLinkCopied();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View root = inflater.inflate(R.layout.share_run_popup_menu, null);
        // Fills the view fields declared above; they stay null until this runs.
        unbinder = ButterKnife.bind(this, root);
        builder.setView(root);

        // Arguments are null when the no-argument constructor is used without newInstance, and
        // then isTrack keeps false.
        if(getArguments() != null){
            isTrack = getArguments().getBoolean("is_track");
        }

        if(isTrack){
            mHeading.setText(R.string.share_run_step_1_track);
            mCopyLinkText.setText(R.string.link_copied_text_track);
        }

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields. A later show or update call would then dereference null views.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops a pending ShareLinkUpdater from running after the dialog is gone.
        if(handler != null){
            handler.removeCallbacks(dismissRunnable);
        }
        // The host activity must be a MainActivity; every dismissal pops one entry from its
        // support back stack.
        MainActivity activity = ((MainActivity)getActivity());
        FragmentManager mgr = activity.getSupportFragmentManager();
        mgr.popBackStack();
    }

    @Override
    public void onResume() {
        // Fills the width and fixes the height before super.onResume, so the window opens at that
        // size.
        if(needsSizing) {
            // Get existing layout params for the window
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

            // Assign window properties to fill the parent
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dialogHeightDp, getResources().getDisplayMetrics());

            getDialog().getWindow().setAttributes(params);
            needsSizing = false;
        }
        // Call super onResume after sizing
        super.onResume();
    }

}
