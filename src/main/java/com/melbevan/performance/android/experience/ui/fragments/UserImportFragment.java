package com.melbevan.performance.android.experience.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.importing.RouteImportTask;
import com.melbevan.performance.android.experience.importing.UserImportTask;
import com.melbevan.performance.android.experience.ui.dialogs.UserImportFailureDialogFragment;
import com.melbevan.performance.android.experience.ui.dialogs.UserImportSuccessDialogFragment;
import com.melbevan.performance.android.experience.ui.tracks.GeneratedTrackView;
import com.melbevan.performance.android.experience.ui.utilities.EditTextFP;
import com.melbevan.performance.android.experience.ui.utilities.FontUtils;
import com.melbevan.performance.android.experience.ui.utilities.ToggleImportAppbar;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Import screen: takes a URL, runs UserImportTask and shows success or failure dialogs. mState
 * holds 1 ready, 2 failure, 3 valid, 4 progress; it is saved and replayed when the view is
 * recreated.
 */
public class UserImportFragment extends BaseFragment {

    /**
     * Input text box for the import URL
     */
    EditTextFP mUrlEditText;
    private TextView mTitleText;
    /**
     * Button that triggers the import task
     */
    private Button mImportButton;
    /**
     * Spinner indicating import progress
     */
    private ProgressBar mLoadingSpinner;
    /**
     * Cleared when the fragment is destroyed
     */
    public static boolean sIsActive = false;
    /**
     * View showing the imported track path
     */
    private GeneratedTrackView mTrackPathView;
    /**
     * Just an image icon to indicate the result of the import
     */
    ImageView mIndicatorIcon;

    private ToggleImportAppbar mAppbar;
    /**
     * Callback for the route import task
     */
    RouteImportTask.ImportCallback mSuccessListener = new TokenResultCallback(this);

    /**
     * Callback for the user import task
     */
    private UserImportTask.ImportCallback mImportListener = new ImportResultCallback(this);

    /**
     * Tag to identify the success dialog
     */
    public final String successDialogTag = "success_dialog";
    /**
     * Tag to identify the failure dialog
     */
    public final String failureDialogTag = "failure_dialog";


    /**
     * Pending success dialog flag
     * <p>
     * When raised, the success dialog is shown on the next onResume call.
     */
    boolean pendingSuccessDialog;

    /**
     * Pending failure dialog flag
     * <p>
     * When raised, the failure dialog is shown on the next onResume call.
     */
    boolean pendingFailureDialog;

    /**
     * Pending failure dialog times
     * <p>
     * Passed to the failure dialog shown on the next onResume call.
     */
    Long[] pendingFailureTimes;

    /**
     * Pending success result
     * <p>
     * Passed to the success dialog shown on the next onResume call.
     */
    boolean pendingSuccessResult;

    /**
     * Name of the file being imported
     */
    String fileName = "";
    /**
     * URL to import text
     */
    String importUrl = "";
    /**
     * UI state
     */
    private int mState;
    /**
     * Lock to synchronize access to mImportButton
     */
    private Lock buttonLock = new ReentrantLock();
    /**
     * Lock to synchronize access to mLoadingSpinner
     */
    private Lock spinnerLock = new ReentrantLock();
    /**
     * Lock to synchronize access to mUrlEditText
     */
    private Lock editLock = new ReentrantLock();
    /**
     * Lock to synchronize access to mView
     */
    Lock rootLock = new ReentrantLock();
    // Parent activity object
    MainActivity mainActivity;

    /**
     * Import button Onclick Listener
     */
    private View.OnClickListener buttonClickListener = new ImportClickListener(this);
    /**
     * Root view
     */
    View mView;
    /**
     * Name of track passed to UserImportTask
     */
    String trackName;
    /**
     * Text watcher currently attached to mUrlEditText
     */
    private TextWatcher mTextWatcher;

    /**
     * The URL goes into the arguments under "import_url", which onCreate reads back.
     */
    public static UserImportFragment newInstance(String importUrl) {
        UserImportFragment userImportFragment = new UserImportFragment();
        Bundle arguments = new Bundle();
        arguments.putString("import_url", importUrl);
        userImportFragment.setArguments(arguments);

        return userImportFragment;
    }

    /**
     * times goes unchanged to the dialog; request code 2 routes its result to onActivityResult.
     * Errors while showing, e.g. with no activity, are logged and dropped.
     */
    void showFailureDialog(long[] times) {
        UserImportFailureDialogFragment failureDialogFragment =
                UserImportFailureDialogFragment.newInstance(times);
        failureDialogFragment.setTargetFragment(this, 2);
        // Show Alert DialogFragment
        try {
            if (getActivity().getSupportFragmentManager()
                    .findFragmentByTag(failureDialogTag) != null) {
                return;
            }
            failureDialogFragment.show(getActivity()
                    .getSupportFragmentManager().beginTransaction(), "failure_dialog");
        } catch (Exception ex) {
            Log.v("UserImportFragment", "Killing thread cleanup (showFailureDialog)", ex);
        }
    }

    /**
     * Sets the import URL
     *
     * @param url to set
     */
    final void setImportUrl(String url) {
        this.importUrl = url;
    }

    /**
     * Shows the import success dialog.
     *
     * @param isPartialSuccess result passed to the success dialog
     */
    final void showSuccessDialog(boolean isPartialSuccess) {
        UserImportSuccessDialogFragment dialogFragment = UserImportSuccessDialogFragment.newInstance(isPartialSuccess);
        dialogFragment.setTargetFragment(this, 1);
        // Request code 1 routes the result to onActivityResult; unlike showFailureDialog,
        // exceptions here reach the caller.
        dialogFragment.show(getActivity().getSupportFragmentManager()
                .beginTransaction(), "success_dialog");
    }

    /**
     * Sets the UI to the default ready-to-load state. The import button and
     * editing functionality are enabled while loading spinners and indicator
     * icons are neutralized. Stops at the first view that is already gone.
     */
    final void showReadyState() {
        // Set before any view check, so restoreState replays this state even if the method stops
        // early.
        mState = 1;
        // Each view is guarded by its own lock and nulled under that lock in onDestroy; a null
        // view ends the method and skips every later step.
        spinnerLock.lock();
        try {
            if (mLoadingSpinner == null) {
                return;
            }
            mLoadingSpinner.setVisibility(View.GONE);
        } finally {
            spinnerLock.unlock();
        }
        buttonLock.lock();
        try {
            if (mImportButton == null) {
                return;
            }
            mImportButton.setVisibility(View.VISIBLE);
            // Clearing first leaves buttonClickListener as the only click listener.
            mImportButton.setOnClickListener(null);
            mImportButton.setOnClickListener(buttonClickListener);
            mImportButton.setEnabled(true);
        } finally {
            buttonLock.unlock();
        }
        // mIndicatorIcon has no lock or null check; onDestroy never clears it.
        mIndicatorIcon.setVisibility(View.INVISIBLE);
        editLock.lock();
        try {
            if (mUrlEditText != null) {
                mUrlEditText.setEnabled(true);
            }
        } finally {
            editLock.unlock();
        }
    }

    /**
     * Control to display an error when import fails for any reason. Stop
     * the loading spinner, feed an error image, and hide the import button.
     * Stops at the first view that is already gone.
     */
    final void showFailureState() {
        mState = 2;
        mIndicatorIcon.setImageResource(R.drawable.ic_import_fail);
        spinnerLock.lock();
        try {
            if (mLoadingSpinner == null) {
                return;
            }
            mLoadingSpinner.setVisibility(View.GONE);
        } finally {
            spinnerLock.unlock();
        }
        editLock.lock();
        try {
            if (mUrlEditText == null) {
                return;
            }
            mUrlEditText.setEnabled(true);
        } finally {
            editLock.unlock();
        }
        buttonLock.lock();
        try {
            if (mImportButton == null) {
                return;
            }
            mImportButton.setVisibility(View.GONE);
            mImportButton.setOnClickListener(buttonClickListener);
        } finally {
            buttonLock.unlock();
        }
        // This array goes to the dialog as is; the offline path in startImport passes -1, -1, -6
        // instead.
        showFailureDialog(new long[]{-1, -1, -1});
        mIndicatorIcon.setVisibility(View.VISIBLE);
        // Focus goes back to the root view so its key listener keeps receiving keys.
        rootLock.lock();
        try {
            if (mView != null) {
                mView.requestFocus();
            }
        } finally {
            rootLock.unlock();
        }
    }

    /**
     * Sets the UI state to progress
     */
    final void showProgressState() {
        // No locks or null checks here; after onDestroy these calls throw NullPointerException.
        mState = 4;
        mImportButton.setEnabled(false);
        mUrlEditText.setEnabled(false);
        mLoadingSpinner.setVisibility(View.VISIBLE);
        mIndicatorIcon.setVisibility(View.GONE);
        mUrlEditText.setEnabled(false);
    }

    /**
     * UI state to show that the provided import URL is valid, then starts
     * the import. Stops at the first view that is already gone.
     */
    final void showValidState() {
        mState = 3;
        buttonLock.lock();
        try {
            if (mImportButton == null) {
                return;
            }
            mImportButton.setEnabled(true);
            mImportButton.setVisibility(View.VISIBLE);
        } finally {
            buttonLock.unlock();
        }
        spinnerLock.lock();
        try {
            if (mLoadingSpinner == null) {
                return;
            }
            mLoadingSpinner.setVisibility(View.GONE);
        } finally {
            spinnerLock.unlock();
        }
        // The import starts only if both the button and the spinner still exist.
        startImport();
    }

    /**
     * Start importing at the chosen url
     */
    private void startImport() {
        // Offline, no task runs and mState stays 3 while the failure icon and dialog are shown.
        if (isNetworkConnected()) {
            new UserImportTask(getActivity(), mImportListener, mTrackPathView,
                    trackName).execute(importUrl);
        } else {
            mIndicatorIcon.setImageResource(R.drawable.ic_import_fail);
            mIndicatorIcon.setVisibility(View.VISIBLE);
            showFailureDialog(new long[]{-1, -1, -6});
        }
    }

    /**
     * Restore UI state
     */
    private void restoreState() {
        // Called from onCreateView, so state 3 starts the import again on view recreation unless
        // fileName equals the link_is_not_valid text.
        switch (mState) {
            case 1:
                showReadyState();
                break;
            case 4:
                showProgressState();
                break;
            case 3:
                if (!getResources().getString(R.string.link_is_not_valid)
                        .equals(fileName)) {
                    showValidState();
                } else {
                    showFailureState();
                }
                break;
            case 2:
                showFailureState();
                break;
            default:
                showReadyState();
                break;
        }
    }

    /**
     * Checks if we have any internet connection we can use to get content from the
     * internet with.
     *
     * @return true if there is internet available
     */
    final boolean isNetworkConnected() {
        // True if the active network is connected or connecting, or else if the last Wi-Fi or
        // mobile network found is connected. Any exception, e.g. no activity, gives false.
        boolean isConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfoTemp = null;
            Network[] networks;
            networks = cm.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                // Later matches overwrite earlier ones, so only the last Wi-Fi or mobile network
                // in getAllNetworks order is checked.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    mobileInfoTemp = cm.getNetworkInfo(network);
                }
            }
            NetworkInfo mobileInfo = mobileInfoTemp;

            // check for active network, falling back to a wifi or mobile network
            NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
            if (mNetworkInfo == null || !mNetworkInfo.isConnectedOrConnecting()) {
                if (mobileInfo == null || !mobileInfo.isConnected()) {
                    return isConnected;
                }
            }
            isConnected = true;
        } catch (Exception ex) {
            Log.v("UserImportFragment", "Killing thread cleanup (isNetworkConnected)", ex);
        }
        return isConnected;
    }


    /**
     * Handles results of the success and failure dialogs. Retries the import
     * or resets the input text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Success dialog: back to ready with an empty box, whatever the result code.
            case 1:
                showReadyState();
                mUrlEditText.setText("");
                break;
            case 2:
                // Failure dialog: OK retries with the text now in the box, not importUrl.
                if (resultCode == Activity.RESULT_OK) {
                    new UserImportTask(getActivity(), mImportListener, mTrackPathView,
                            trackName).execute(String.valueOf(mUrlEditText.getText()));
                } else {
                    showReadyState();
                    editLock.lock();
                    try {
                        if (mUrlEditText != null) {
                            mUrlEditText.setText("");
                        }
                    } finally {
                        editLock.unlock();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the import URL from the fragment arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments; a fragment not built by newInstance throws here.
        String importUrlRetrieved = getArguments().getString("import_url");
        if (importUrlRetrieved != null) {
            setImportUrl(importUrlRetrieved);
        }
        // The cast fails if the host is not MainActivity.
        mainActivity = (MainActivity) getActivity();
    }

    /**
     * Creates the front facing view of the import fragment dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_import, container,
                false);
        mUrlEditText = (EditTextFP) view.findViewById(R.id.import_edit_text);
        mLoadingSpinner = (ProgressBar) view.findViewById(R.id.loading_spinner);
        mTrackPathView = (GeneratedTrackView) view
                .findViewById(R.id.track_path_view);
        mTrackPathView.setIsImported(true);
        // Reset so a fresh view does not keep an earlier fileName.
        fileName = "";
        if (savedInstanceState != null) {
            // Saved values override the URL taken from the arguments in onCreate.
            mState = savedInstanceState.getInt("outstate");
            fileName = savedInstanceState.getString("import_file_name");
            setImportUrl(savedInstanceState.getString("import_url"));
        }
        // restoreState uses the button, icon, spinner, edit box and track view, so all must be
        // looked up before it runs.
        mImportButton = (Button) view.findViewById(R.id.import_button);
        mIndicatorIcon = (ImageView) view.findViewById(R.id.indicator_icon);
        restoreState();
        // Shows the keyboard on focus and hides it when focus is lost
        View.OnFocusChangeListener editFocusListener;
        editFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard rather than forcing it shown.
                    imm.toggleSoftInput(0, 0);
                } else {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        };
        mUrlEditText.setParent(this);
        mUrlEditText.setOnFocusChangeListener(editFocusListener);
        mUrlEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
        FontUtils.applyFont(getContext(), mUrlEditText,
                "fonts/UnitedSansReg-Medium_TAB.otf");
        mAppbar = (ToggleImportAppbar) view.findViewById(R.id.toggle_edit_appbar_layout);
        mAppbar.setToolbarTitle(getString(R.string.title_import_run));
        mAppbar.setParent(this);
        view.setFocusableInTouchMode(true);
        // The root view takes focus so ImportBackKeyListener receives key events.
        view.requestFocus();
        view.setOnKeyListener(new ImportBackKeyListener(this));
        // Paired with setDrawerOpen(false) in onDestroyView.
        mainActivity.setDrawerOpen(true);
        mView = view;
        return view;
    }

    /**
     * Clean-up resources
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        sIsActive = false;
        // Views are cleared under the locks the show*State methods take, so a later state call
        // stops at the first null view.
        editLock.lock();
        try {
            mUrlEditText = null;
        } finally {
            editLock.unlock();
        }
        mTitleText = null;
        buttonLock.lock();
        try {
            mImportButton = null;
        } finally {
            buttonLock.unlock();
        }
        spinnerLock.lock();
        try {
            mLoadingSpinner = null;
        } finally {
            spinnerLock.unlock();
        }
        mTrackPathView = null;
        rootLock.lock();
        try {
            mView = null;
        } finally {
            rootLock.unlock();
        }
        mainActivity = null;
    }


    /**
     * Resets the parent activity's drawer flag
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mainActivity is cleared only in onDestroy, which comes after this, so it is still set
        // here.
        mainActivity.setDrawerOpen(false);
    }

    /**
     * Hides the keyboard when the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        try {
            // getCurrentFocus can be null; the resulting exception is swallowed.
            inputManager.hideSoftInputFromWindow(getActivity()
                    .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception npe) {
            // No focused view to hide the keyboard from
        }

    }

    /**
     * Restores the import URL and shows a pending dialog, unless a dialog
     * is already showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        Fragment mFailureDialog = getFragmentManager().
                findFragmentByTag(failureDialogTag);
        Fragment mSuccessDialog = getFragmentManager().
                findFragmentByTag(successDialogTag);
        // With a dialog already present, nothing below runs and the pending flags stay raised for
        // a later resume.
        if (mSuccessDialog != null || mFailureDialog != null) {
            return;
        }
        mUrlEditText.removeTextChangedListener(mTextWatcher);
        if (importUrl != null) {
            mUrlEditText.setText(importUrl);
        }
        // Added after setText so restoring the URL does not fire the watcher.
        mTextWatcher = new ImportTextWatcher(this);
        mUrlEditText.addTextChangedListener(mTextWatcher);
        if (pendingFailureDialog) {
            // pendingFailureTimes must be set whenever pendingFailureDialog is raised; toPrimitive
            // turns a null array into null and throws on a null element.
            showFailureDialog(ArrayUtils.toPrimitive(pendingFailureTimes));
            pendingFailureDialog = false;
            pendingFailureTimes = null;
            pendingSuccessResult = false;
            mView.requestFocus();
        }
        // If both flags are raised, both dialogs are shown, failure first.
        if (pendingSuccessDialog) {
            showSuccessDialog(pendingSuccessResult);
            pendingSuccessDialog = false;
            pendingFailureTimes = null;
            pendingSuccessResult = false;
            mView.requestFocus();
        }
    }

    /**
     * Saves the UI state, the import URL and the file name.
     *
     * @param outState Bundle to save the state of the fragment
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreateView.
        outState.putInt("outstate", mState);
        outState.putString("import_url", importUrl);
        outState.putString("import_file_name", fileName);
        super.onSaveInstanceState(outState);
    }

}
