/*
 * Lets the user pick a lap of the current run (A) and a run and lap from the same track (B) to
 * compare, then reports the choice to the fragment that opened this one. onAttach looks up that
 * previous fragment by the tag passed to newInstance and casts it to one of two listener
 * interfaces. The cameFromReviewMap flag then decides every callback and whether the graph type
 * box is shown. Track metadata is read in onCreateView and again in onResume, which also fills the
 * run and lap spinners from the run and lap databases. onPause closes the track database, and
 * every handled button and the back key end by popping the fragment back stack.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.LapData;
import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.melbevan.performance.android.experience.ui.utilities.FontUtils;

import java.util.ArrayList;

public class RunComparisonConfigurationFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys shared by newInstance, onAttach and onCreate; a key must match in every place
     * that reads or writes it.
     */
    private static final String ARG_RUN_ID = "arg_run_id";
    private static final String ARG_TRACK_ID = "arg_track_id";
    private static final String ARG_PREVIOUS_FRAGMENT_TAG = "arg_previous_tag";
    private static final String ARG_SELECTED_LAP_A = "arg_selected_lap_a";
    private static final String ARG_SELECTED_RUN_B = "arg_selected_run_b";
    private static final String ARG_SELECTED_LAP_B = "arg_selected_lap_b";
    private static final String ARG_CURRENT_GRAPH = "arg_current_graph";
    private static final String TRACK_TYPEFACE = "fonts/UnitedSansReg-Medium_TAB.otf";

    /**
     * Passed to populateLapSpinner to choose which stored position is restored: lap A's or lap
     * B's.
     */
    private static final int RUN_OF_LAP = 0;
    private static final int COMPARE_RUN = 1;

    /**
     * Compared with the previous fragment's tag to choose between the two listener interfaces.
     */
    private static final String RUN_REVIEW_MAP_FRAGMENT = "RunReviewMapFragment";

    /**
     * Callbacks used when the previous fragment is the review map; applyComparison takes lap B
     * before lap A.
     */
    public interface ReviewMapListener {
        // Refer to  RunReviewMapFragment function with same name
        public void applyComparison(Long runBId, int lapB, int lapA);


        // Refer to  RunReviewMapFragment function with same name
        public void exitComparison();
    }
    /**
     * Callbacks used for any other previous fragment; onClick calls dismissConfiguration before
     * startComparison or exitComparison.
     */
    public interface ComparisonSessionListener {
        public void startComparison(Long runB, int lapB,
                                    int lapA, int selectedGraph,
                                    boolean graphChanged);

        public void exitComparison();

        public void dismissConfiguration();
    }

    private Long runId;
    private Long trackId;
    private String trackName;

    private int selectedLapA;
    private int selectedLapB;
    /**
     * Package-visible; onClick passes it to the listener as run B, and hasConfigChanged compares
     * it with selectedRunB.
     */
    long runBId;
    /**
     * Run B chosen when the fragment was opened; -1 means none, so populateRunSpinners leaves the
     * run B spinner at its default position.
     */
    private Long selectedRunB;
    /**
     * Index i of runBIds and runBNames describes the same run, and the run B spinner shows
     * runBNames in that order, so a spinner position is also an index into runBIds.
     */
    ArrayList<Long> runBIds = new ArrayList<>();
    private ArrayList<String> runBNames = new ArrayList<>();

    private int currentGraph;
    private String previousTag;

    // Whether the previous fragment is RunReviewMapFragment.
    private boolean cameFromReviewMap;

    private Unbinder unbinder;
    private AppCompatActivity activity;
    private TrackMetadataDbAdapter trackDatabase;
    private Cursor trackCursor;
    private TrackMetadata trackInfo;

    public RunComparisonConfigurationFragment.ReviewMapListener reviewMapListener;
    public RunComparisonConfigurationFragment.ComparisonSessionListener comparisonListener;


    TextView mTextHeaderTrackName;
    Spinner mSpinnerRunA;
    Spinner mSpinnerLapA;
    Spinner mSpinnerRunB;
    Spinner mSpinnerLapB;
    Spinner mSpinnerGraphType;
    ImageButton mRunReviewCompareButton;
    Button mButtonCompare;
    Button mButtonCancel;
    Button mButtonExitCompare;
    ImageButton mButtonBack;
    LinearLayout mGraphTypeSpinnerBox;
    LinearLayout mCompareConfigLayout;

    public RunComparisonConfigurationFragment() {
    }

    /**
     * Packs every setting into the arguments; runId, trackId and selectedRunB are unboxed by
     * putLong, so none may be null.
     */
    public  static RunComparisonConfigurationFragment newInstance(Long runId, Long trackId, String previousTag,
                                                                  int selectedLapA, Long selectedRunB,
                                                                  int selectedLapB, int currentGraph) {
        RunComparisonConfigurationFragment fragment = new RunComparisonConfigurationFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_RUN_ID, runId);
        args.putLong(ARG_TRACK_ID, trackId);
        args.putString(ARG_PREVIOUS_FRAGMENT_TAG, previousTag);
        args.putInt(ARG_SELECTED_LAP_A, selectedLapA);
        args.putLong(ARG_SELECTED_RUN_B, selectedRunB);
        args.putInt(ARG_SELECTED_LAP_B, selectedLapB);
        args.putInt(ARG_CURRENT_GRAPH, currentGraph);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills a lap spinner with one label per lap of the run, numbered from 1, then restores the
     * saved lap A or lap B position. Durations are stored in microseconds and divided by 1000
     * before formatting, so 83,500,000 becomes 83,500 milliseconds.
     */
    final void populateLapSpinner(Spinner toPopulate, long runId, int runLapIdentifier) {

        ArrayList<String> lapsList = new ArrayList<>();

        LapDataDbAdapter lapDatabase = new LapDataDbAdapter(activity);
        lapDatabase.open();
        Cursor lapCursor = lapDatabase.queryByRun(runId);

        LapData lapLoadedInfo;
        // Each pass reads the current row before calling moveToNext, so the loop relies on the
        // cursor already being on its first row.
        for (int i = 0; i < lapCursor.getCount(); i++) {
            lapLoadedInfo = LapDataDbAdapter.fromCursor(lapCursor);
            String lapString = getString(R.string.lap_lower) + " " + String.valueOf(i + 1) + " : ";
            lapString += DisplayFormatter.formatLapTime(lapLoadedInfo.getDurationMicros() / 1000L, true);
            lapsList.add(lapString);
            lapCursor.moveToNext();
        }

        lapDatabase.close();

        ArrayAdapter<String> lapYourRunAdapter = new ArrayAdapter<>(activity,
                R.layout.white_spinner, lapsList);
        toPopulate.setAdapter(lapYourRunAdapter);

        switch (runLapIdentifier) {
            case RUN_OF_LAP:
                toPopulate.setSelection(selectedLapA);
                break;
            case COMPARE_RUN:
                // Reset a lap B selection that is out of range for this run.
                if (selectedLapB >= toPopulate.getCount()) {
                    // With 3 laps, a saved lap B of 5 becomes 0; the field itself changes, so
                    // hasConfigChanged later compares against 0.
                    selectedLapB = 0;
                }
                toPopulate.setSelection(selectedLapB);
                break;

        }
    }

    /* check if a run contains laps */
    private boolean hasLapsForRun(long runId) {

        LapDataDbAdapter lapDatabase = new LapDataDbAdapter(getActivity());
        lapDatabase.open();

        // Counts only the run's laps on this fragment's track, unlike populateLapSpinner, which
        // queries by run alone.
        Cursor runLaps = lapDatabase.queryByRunAndTrack(runId, trackId);
        boolean hasLaps = runLaps.getCount() > 0;

        lapDatabase.close();
        runLaps.close();
        return hasLaps;
    }

    /* return true if the comparison trace configuration has changed  */
    private boolean hasConfigChanged() {
        // True when lap A, run B or lap B differs from the values passed in the arguments, where
        // lap B may already have been reset by populateLapSpinner.
        return mSpinnerLapA.getSelectedItemPosition() != selectedLapA ||
                runBId != selectedRunB ||
                mSpinnerLapB.getSelectedItemPosition() != selectedLapB;
    }
    /**
     * Run A's spinner holds only the current run's title; run B's spinner lists the track's runs
     * that have at least one lap on this track, in cursor order.
     */
    private  void populateRunSpinners() {
        RunDbAdapter runDatabase = new RunDbAdapter(activity);
        runDatabase.open();
        String aRunName = RunHolder.fromCursor(runDatabase.queryRunById(runId)).getTitle();

        ArrayList<String> runName = new ArrayList<>();
        runName.add(aRunName);
        ArrayAdapter<String> runAdapter = new ArrayAdapter<>(activity,
                R.layout.white_spinner, runName);
        mSpinnerRunA.setAdapter(runAdapter);

        RunHolder runB;
        Cursor runBCursor = runDatabase.queryRunsByTrackIdNoImage(trackId);
        runBIds.clear();
        runBNames.clear();
        for (int i = 0; i < runBCursor.getCount(); i++) {
            runB = RunHolder.fromCursor(runBCursor);
            if (hasLapsForRun(runB.getRunId())) {
                runBIds.add(runB.getRunId());
                runBNames.add(runB.getTitle());
            }
            runBCursor.moveToNext();
        }
        ArrayAdapter<String> runBAdapter = new ArrayAdapter<>(activity,
                R.layout.white_spinner, runBNames);
        mSpinnerRunB.setAdapter(runBAdapter);

        populateLapSpinner(mSpinnerLapA, runId, RUN_OF_LAP);
        // Selecting a run B is handled by ComparisonLapBSelectedListener, which is given this
        // fragment.
        mSpinnerRunB.setOnItemSelectedListener(new ComparisonLapBSelectedListener(this));

        // Skipped when no run B was chosen (-1) or when no run on the track has laps; otherwise
        // the spinner moves to the id's index in runBIds.
        if(selectedRunB != -1 && runBIds.size() != 0) {
            int position = runBIds.indexOf(selectedRunB);
            mSpinnerRunB.setSelection(position);
        }
        runDatabase.close();
    }
    /**
     * Keeps the database, cursor and metadata in fields so that onPause can close the database;
     * called from both onCreateView and onResume.
     */
    private void loadTrackData() {
        // Open database and get track cursor.
        trackDatabase = new TrackMetadataDbAdapter(activity);
        trackDatabase.open();

        trackCursor = trackDatabase.queryById(trackId);
        trackInfo = TrackMetadata.fromCursor(trackCursor);
        trackName = trackInfo.getName();
    }
    /**
     * Entries come from the performance_data_types array; onCreateView applies currentGraph as the
     * selected index right after this call.
     */
    void setupGraphTypeSpinner()
    {
        if (mSpinnerGraphType != null) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.performance_data_types,
                    R.layout.white_spinner);
            mSpinnerGraphType.setAdapter(adapter);

        }
    }

    /**
     * Runs before onCreate, so it reads the tag straight from the arguments. A missing tag throws
     * on equals, and the fragment found by that tag must implement the matching interface or the
     * cast fails.
     */
    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        FragmentManager fm = getFragmentManager();
        previousTag = getArguments().getString(ARG_PREVIOUS_FRAGMENT_TAG);
        cameFromReviewMap = previousTag.equals(RUN_REVIEW_MAP_FRAGMENT);
        if (cameFromReviewMap) {
            reviewMapListener = (RunComparisonConfigurationFragment.ReviewMapListener) fm.findFragmentByTag(previousTag);
        }
        else {
            comparisonListener = (RunComparisonConfigurationFragment.ComparisonSessionListener) fm.findFragmentByTag(previousTag);
        }
    }

    /**
     * Each of the four recognised ids ends by popping the back stack; any other id returns early
     * and leaves the fragment in place.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_compare:
                // These locals shadow the fields, so hasConfigChanged still compares against the
                // original selections.
                int selectedLapA = mSpinnerLapA.getSelectedItemPosition();
                int selectedLapB = mSpinnerLapB.getSelectedItemPosition();
                if (cameFromReviewMap) {
                    // Argument order is run B, then lap B, then lap A.
                    reviewMapListener.applyComparison(runBId, selectedLapB, selectedLapA);
                }
                else {
                    // The configuration is dismissed first; the last argument to startComparison
                    // is hasConfigChanged's result.
                    comparisonListener.dismissConfiguration();
                    if (hasConfigChanged()) {
                        comparisonListener.startComparison(runBId, selectedLapB, selectedLapA,
                                mSpinnerGraphType.getSelectedItemPosition(), true);
                    } else {
                        comparisonListener.startComparison(runBId, selectedLapB, selectedLapA,
                                mSpinnerGraphType.getSelectedItemPosition(), false);
                    }
                }
                break;

            case R.id.btn_cancel:
                // The review map gets no callback on cancel or back; the back stack pop alone
                // closes the screen.
                if (!cameFromReviewMap) {
                    comparisonListener.dismissConfiguration();
                }
                break;

            case R.id.btn_exit_compare:
                if (cameFromReviewMap) {
                    reviewMapListener.exitComparison();
                }
                else {
                    comparisonListener.dismissConfiguration();
                    comparisonListener.exitComparison();
                }
                break;

            case R.id.run_review_compare_back:
                if (!cameFromReviewMap) {
                    comparisonListener.dismissConfiguration();
                }
                break;

            default:
                return;
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            runId = getArguments().getLong(ARG_RUN_ID);
            trackId = getArguments().getLong(ARG_TRACK_ID);
            selectedLapA =  getArguments().getInt(ARG_SELECTED_LAP_A);
            selectedLapB =  getArguments().getInt(ARG_SELECTED_LAP_B);
            selectedRunB =  getArguments().getLong(ARG_SELECTED_RUN_B);
            currentGraph =  getArguments().getInt(ARG_CURRENT_GRAPH);
        }
        // The cast requires the host activity to be MainActivity; the database adapters and
        // spinner adapters are later built from this reference.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_run_comparison_configuration, container, false);
        // Binding must come before any of the m-prefixed view fields below are used.
        unbinder = ButterKnife.bind(this,view);
        FontUtils.applyFont(getContext(), view, TRACK_TYPEFACE);
        loadTrackData();
        mTextHeaderTrackName.setText(trackName);
        setupGraphTypeSpinner();
        mSpinnerGraphType.setSelection(currentGraph);

        mButtonCompare.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);
        mButtonExitCompare.setOnClickListener(this);
        mButtonBack.setOnClickListener(this);
        // A click listener, even a null one, makes the layout clickable, so taps on it are
        // consumed instead of reaching views behind the fragment.
        mCompareConfigLayout.setOnClickListener(null);

        if (cameFromReviewMap) {
            // INVISIBLE rather than GONE keeps the box's space in the layout.
            mGraphTypeSpinnerBox.setVisibility(View.INVISIBLE);
        }
        // Right padding equal to the navigation bar width keeps the content clear of a bar on that
        // side.
        mCompareConfigLayout.setPadding(0,0, MainActivity.getNavigationBarWidth(getContext()),0);
        mRunReviewCompareButton.setVisibility(View.GONE);

        // Needed to capture back key push.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Intercept back push.
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    // Acts only on key up while consuming key down too, so one press closes the
                    // fragment once.
                    if( event.getAction() == KeyEvent.ACTION_UP ) {
                        if (!cameFromReviewMap) {
                            comparisonListener.dismissConfiguration();
                        }
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    return true; // Consume every back key event.
                }
                return false;
            }
        });
        return view;
    }

    /**
     * unbinder is set in onCreateView, so this expects the view to have been created; the binding
     * throws if unbind is called a second time.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        runBIds.clear();
        runBNames.clear();
        runBIds = null;
        runBNames = null;
        unbinder.unbind();
        unbinder = null;
    }

    /**
     * Only the lap B listener is removed here; the run B listener is replaced on the next
     * populateRunSpinners.
     */
    @Override
    public void onPause() {
        super.onPause();
        mSpinnerLapB.setOnItemSelectedListener(null);
        trackDatabase.close();
        trackCursor = null;
        trackInfo = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadTrackData();
        populateRunSpinners();
    }
}
