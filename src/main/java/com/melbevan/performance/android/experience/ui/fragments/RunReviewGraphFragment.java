/*
 * Draws a recorded run as one of three charts (graph 0, 1 or 2, labelled speed/rpm,
 * throttle/brake/SWA, and speed with lateral and longitudinal accel), optionally against a lap of
 * a second run, with a vertical cursor at the current playback position. onCreate reads the ids
 * from arguments or saved state and picks the distance unit factor; onCreateView binds the views,
 * fills the header and starts a background load; onResume and the selector callbacks then show a
 * cached chart or start a task to build one. Positions become chart x values by mapping time to
 * distance through the parallel time and distance lists that generateRunTimeDistance and
 * generateCompareTimeDistance build under their locks. Those lists and start times must exist
 * before loadRunData or createCursorSeries run.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.LapData;
import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.LocationDataHolder;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts as its own click listener and receives callbacks from the comparison configuration screen
 * and the graph type selector, both opened on top of it.
 */
public class RunReviewGraphFragment extends Fragment implements View.OnClickListener, RunComparisonConfigurationFragment.ComparisonSessionListener, RunReviewGraphSelector.GraphSelectorListener {
    private static final String ARG_BACK_ID = "arg_back_id";
    private static final String ARG_LAP_ID = "arg_lap_id";
    private static final String ARG_LAP_B_ID = "arg_lap_b_id";
    private static final String ARG_RUN_B_ID = "arg_run_b_id";
    private static final String ARG_RUN_ID = "arg_run_id";
    private static final String ARG_SCREEN_READY = "arg_screen_ready";
    private static final String CURRENT_GRAPH = "current_graph";
    private static final String CURRENT_POSITION = "current_position";
    private static final String PAUSED = "paused";
    private static final String TAG = "RunReviewGraphFragment";
    ExecutorService executor;
    private View decorView;
    /**
     * Held while generateCompareTimeDistance rebuilds compareTimes and compareLocations; runLock
     * does the same for the run lists.
     */
    private final Lock compareLock;
    String distanceLabel;
    private final Lock runLock;
    boolean loadingVisible = true;
    long runId;
    private long lapId = 0;
    long lapTimestamp = -1;
    Long runTimeOffset;
    Long runEndOffset;
    Long compareTimeOffset;
    Long compareEndOffset;
    private String runName;
    private long runStartTime;
    private long compareStartTime;
    private boolean uiVisible = true;
    /**
     * True while a configuration or selector screen opened from onClick is showing;
     * toggleFullscreen does nothing until a dismiss callback clears it.
     */
    private boolean navigating = false;
    int backId = 0;
    /**
     * Set when state is restored or the arguments carry screen-ready 1; when false, onCreateView
     * returns the bare layout and the lifecycle methods skip all binding, loading and unbinding.
     */
    private boolean screenReady = false;
    ProgressBar mGraphLoadingSpinner;
    LinearLayout mChart;
    Button mGraphTypeSelector;
    ImageButton mConfigureRuns;
    RelativeLayout mBottomBarLayout;
    LinearLayout mRunAData;
    LinearLayout mRunBData;
    View mDataBoxDivider;
    TabLayout mTabLayout;
    LinearLayout mCompareContainer;
    TextView mTextDataName0;
    TextView mTextDataName1;
    TextView mTextDataName2;
    Toolbar mToolbar;
    boolean hasRunDistanceData;
    boolean hasCompareDistanceData;
    DistanceUnits unitPreferences;
    /**
     * Multiplier from metres (what Location.distanceTo returns) to the display unit; stays 0 when
     * the unit suffix is neither mi nor km, which makes every computed distance 0.
     */
    float distanceFactor = 0;
    /**
     * runTimes, runLocations and runDistances are parallel lists indexed by sample: time since run
     * start in 100000-tick steps, the fix, and cumulative distance.
     */
    ArrayList<Long> runTimes = new ArrayList<>();
    private ArrayList<Location> runLocations = new ArrayList<>();
    ArrayList<Float> runDistances = new ArrayList<>();
    ArrayList<Long> compareTimes = new ArrayList<>();
    private ArrayList<Location> compareLocations = new ArrayList<>();
    ArrayList<Float> compareDistances = new ArrayList<>();
    int maxLabelCount = 5;
    double sampleScale = 100;
    /**
     * Distance at the compared lap's start, subtracted so the cursor x is measured from the lap
     * start.
     */
    float runDistanceOffset;
    int lapIndex = -1;
    private boolean hasLaps = false;
    /**
     * -1 means single-run mode; any other value switches loading, headers and cursor placement to
     * comparison mode.
     */
    long compareRunId = -1;
    int compareLapIndex = -1;
    Long runElapsed = 0L;
    Long runLapTime = 0L;
    Long compareLapTime = 0L;
    /**
     * Playback position in raw timestamp ticks; divided by 100000 before searching runTimes, and
     * relative to the lap start in comparison mode.
     */
    Long currentPosition = -1L;
    int currentGraph = -1;
    TextView runANameView;
    TextView runALapView;
    private TextView runATimeView;
    TextView runAData1View;
    TextView runAData2View;
    TextView runAData3View;
    private TextView runBNameView;
    private TextView runBLapView;
    private TextView runBTimeView;
    TextView runBData1View;
    TextView runBData2View;
    TextView runBData3View;
    private int savedUiVisibility;
    private View blueBox;
    private Unbinder unbinder;
    int lastRunIndex = -1, lastLapIndex = -1, lastCompareIndex = -1;
    int lastTimeIndex = -1, lastDistanceIndex = -1;
    int lastSpeedIndex = -1, lastRpmIndex = -1, lastThrottleIndex = -1, lastBrakeIndex = -1, lastSwaIndex = -1;
    int lastAccelIndex = -1, lastLatIndex = -1;
    XYMultipleSeriesRenderer speedDataSet, throttleDataSet, accelDataSet;
    boolean hasVideo = false;
    Float zoomStartX = 0f, zoomEndX = 0f;
    ImageButton mButtonBack;
    /**
     * Handles kept so cancelTasks can stop every background load when navigating away or being
     * destroyed.
     */
    private AsyncTask rpmGraphTask, comparedGraphTask, singleGraphTask, throttleGraphTask, accelGraphTask, selectionTask;
    /**
     * Charts kept after a first build so the show methods can reuse them outside comparison mode
     * and only move the cursor.
     */
    GraphicalView rpmChart = null, throttleChart = null, accelChart = null;
    XYMultipleSeriesDataset rpmChartData, throttleChartData, accelChartData;

    public RunReviewGraphFragment() {
        this.runLock = new ReentrantLock();
        this.compareLock = new ReentrantLock();
    }

    /**
     * Treats the float as a distance on the run: finds the run sample at that distance and returns
     * the index of its time inside the given time list.
     */
    int indexAtTime(ArrayList<Long> times, float time) {
        return indexAtDistance(times, time, this.runDistances, this.runTimes);
    }

    /**
     * Chains two lookups: index of the nearest distance in distances, the time stored at that
     * index in compareTimes, then the index of that time in times.
     */
    private int indexAtDistance(ArrayList<Long> times, float time, ArrayList<Float> distances, ArrayList<Long> compareTimes) {
        return indexOfTime(times, compareTimes.get(indexOfDistance(distances, time)));
    }

    /**
     * Returns the index of an exact match, or else the insertion point clamped to the last index,
     * so it never yields an index past the end. Example with [0, 10, 20]: target 10 gives 1,
     * target 15 gives binarySearch -3 and insertion point 2, and target 25 gives 3, clamped to 2.
     * On an empty list the insertion point 0 is not below size 0, so the clamp returns -1. The
     * list must be sorted ascending for binarySearch to be meaningful.
     */
    int indexOfTime(ArrayList<Long> timeSeries, long targetTime) {
        int binaryIndex = Collections.binarySearch(timeSeries, targetTime);
        if (binaryIndex < 0) {
            binaryIndex = (-1 * (binaryIndex + 1));
        }
        if (binaryIndex >= 0 && binaryIndex < timeSeries.size()) {
            return binaryIndex;
        }
        if (binaryIndex >= timeSeries.size()) {
            return timeSeries.size() - 1;
        }
        return 0;
    }

    /**
     * Same search and clamping rules as indexOfTime, applied to the cumulative distance list,
     * which is sorted because each step adds a non-negative distance.
     */
    int indexOfDistance(ArrayList<Float> distanceSeries, Float targetDistance) {
        int binaryIndex = Collections.binarySearch(distanceSeries, targetDistance);
        if (binaryIndex < 0) {
            binaryIndex = (-1 * (binaryIndex + 1));
        }
        if (binaryIndex >= 0 && binaryIndex < distanceSeries.size()) {
            return binaryIndex;
        }
        if (binaryIndex >= distanceSeries.size()) {
            return distanceSeries.size() - 1;
        }
        return 0;
    }

    /**
     * Stores the first argument under the run id key, the second under the position key, backId
     * under the graph key, the boolean under the paused key and getPosition under the back id key;
     * all comparison keys are -1 so onCreate stays in single-run mode.
     */
    public static RunReviewGraphFragment newInstance(long lapId, long runId, int backId, boolean currentPosition, int getPosition, int screenReady) {
        RunReviewGraphFragment fragment = new RunReviewGraphFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_RUN_ID, lapId);
        args.putLong(ARG_LAP_ID, -1);
        args.putLong(ARG_RUN_B_ID, -1);
        args.putLong(ARG_LAP_B_ID, -1);
        args.putLong(CURRENT_POSITION, runId);
        args.putInt(CURRENT_GRAPH, backId);
        args.putBoolean(PAUSED, currentPosition);
        args.putInt(ARG_BACK_ID, getPosition);
        args.putInt(ARG_SCREEN_READY, screenReady);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Like newInstance, but fills the lap and comparison keys; onCreate enters comparison mode
     * whenever the run-B value is not -1.
     */
    public static RunReviewGraphFragment newComparisonInstance(long lapId, long lapIndex, long compareLapId, long compareLapIndex, long runId, int backId, boolean currentPosition, int getPosition, int screenReady) {
        RunReviewGraphFragment fragment = new RunReviewGraphFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_RUN_ID, lapId);
        args.putLong(ARG_LAP_ID, lapIndex);
        args.putLong(ARG_RUN_B_ID, compareLapId);
        args.putLong(ARG_LAP_B_ID, compareLapIndex);
        args.putLong(CURRENT_POSITION, runId);
        args.putInt(CURRENT_GRAPH, backId);
        args.putBoolean(PAUSED, currentPosition);
        args.putInt(ARG_BACK_ID, getPosition);
        args.putInt(ARG_SCREEN_READY, screenReady);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Moves the renderer's x window to centre on the playback distance, keeping its width, and
     * returns a two-point vertical line from y 0 to 300 at that distance. Example: range [0, 2]
     * has halfRange 1, so a position at distance 3.5 sets the range to [2.5, 4.5].
     */
    XYSeries createCursorSeries(XYMultipleSeriesRenderer dataSet, int seriesIndex) {
        double halfRange;
        double[] bounds = dataSet.getInitialRange();
        float distance;
        double xPos;
        if (this.compareRunId != -1) {
            // In comparison mode the position is relative to the lap start, so runElapsed (ticks
            // from run start to lap start) is added before scaling to the runTimes step.
            float currentDistance = this.runDistances.get(indexOfTime(this.runTimes, (this.currentPosition + this.runElapsed) / 100000));
            // The lap start offset was computed in loadRunData, which must have run before this.
            this.runDistanceOffset = this.runDistances.get(indexOfTime(this.runTimes, this.runTimeOffset));
            distance = currentDistance - this.runDistanceOffset;

            halfRange = (bounds[1] - bounds[0]) / 2;
            xPos = distance;
        } else {
            distance = this.runDistances.get(indexOfTime(this.runTimes, this.currentPosition / 100000));
            halfRange = (bounds[1] - bounds[0]) / 2;
            xPos = distance;
        }
        bounds[0] = xPos - halfRange;
        bounds[1] = xPos + halfRange;
        dataSet.setRange(bounds);
        XYSeries cursorSeries = new XYSeries("", seriesIndex);
        cursorSeries.add(xPos, 0.0);
        cursorSeries.add(xPos, 300.0);
        return cursorSeries;
    }

    /**
     * Reads every lap of both runs as (start, duration) pairs, then derives lap-relative offsets
     * and fills the comparison header. Start offsets rely on runStartTime and compareStartTime,
     * set by the two generate methods, and lapIndex and compareLapIndex must be valid positions in
     * each lap list or get throws.
     */
    void loadRunData(int currentGraph, boolean graphScreenReady) {
        if (graphScreenReady) {
            // A freshly ready screen starts the cursor at the lap start.
            this.currentPosition = 0L;
        }
        ArrayList<Pair<Long, Long>> aLaps = new ArrayList<>();
        ArrayList<Pair<Long, Long>> bLaps = new ArrayList<>();

        LapDataDbAdapter mDbHelper = new LapDataDbAdapter(getActivity().getApplicationContext());
        mDbHelper.open();
        Cursor cursor = mDbHelper.queryByRun(this.runId);
        for (int i = 0; i < cursor.getCount(); i += 1) {
            LapData lap = LapDataDbAdapter.fromCursor(cursor);
            Pair<Long, Long> lapPair = new Pair<>(lap.getStartTimeMicros(), lap.getDurationMicros());
            aLaps.add(lapPair);
            cursor.moveToNext();
        }

        cursor = mDbHelper.queryByRun(this.compareRunId);
        for (int i = 0; i < cursor.getCount(); i += 1) {
            LapData lap = LapDataDbAdapter.fromCursor(cursor);
            Pair<Long, Long> lapPair = new Pair<>(lap.getStartTimeMicros(), lap.getDurationMicros());
            bLaps.add(lapPair);
            cursor.moveToNext();
        }

        mDbHelper.close();
        mRunBData.setVisibility(View.VISIBLE);
        this.lapTimestamp = aLaps.get(this.lapIndex).first;
        // Example: lap start 12,300,000 and runStartTime 2,300,000 give runTimeOffset 100 and
        // runElapsed 10,000,000; a duration of 8,000,000 then gives runEndOffset 100 + 80 = 180.
        this.runTimeOffset = (aLaps.get(this.lapIndex).first - this.runStartTime) / 100000;
        this.runElapsed = aLaps.get(this.lapIndex).first - this.runStartTime;
        this.runLapTime = aLaps.get(this.lapIndex).second;
        this.runEndOffset = this.runTimeOffset + (this.runLapTime / 100000);
        this.compareTimeOffset = (bLaps.get(this.compareLapIndex).first - this.compareStartTime) / 100000;
        this.compareLapTime = bLaps.get(this.compareLapIndex).second;
        this.compareEndOffset = this.compareTimeOffset + (this.compareLapTime / 100000);
        this.currentGraph = currentGraph;
        // Clears the old chart so a stale chart is not shown while the comparison graph is
        // rebuilt.
        if (this.mChart != null) {
            this.mChart.removeAllViews();
        }
        RunDbAdapter mDbHelper1 = new RunDbAdapter(getContext());
        mDbHelper1.open();
        RunHolder run = RunHolder.fromCursor(mDbHelper1.queryRunByIdNoImage(this.compareRunId));
        this.runBNameView.setText(run.getTitle());
        mDbHelper1.close();
        // Lap numbers are shown 1-based, so index 0 reads as lap 1.
        this.runALapView.setText(getString(R.string.lap_lower) + " " + String.valueOf(this.lapIndex + 1));
        this.runBLapView.setText(getString(R.string.lap_lower) + " " + String.valueOf(this.compareLapIndex + 1));
        // Duration divided by 1000 before formatting, the same scaling updateHeader uses.
        this.runATimeView.setText(DisplayFormatter.formatLapTime(this.runLapTime / 1000, false));
        this.runBTimeView.setText(DisplayFormatter.formatLapTime(this.compareLapTime / 1000, false));
    }

    /**
     * Shared chart styling: horizontal pan and zoom only, grid on, point size scaled by the
     * distance factor.
     */
    void styleGraph(XYMultipleSeriesRenderer graph) {
        graph.setShowLegend(false);
        graph.setPointSize(10 * this.distanceFactor);
        graph.setPanEnabled(true, false);
        graph.setZoomEnabled(true, false);
        graph.setShowGrid(true);
        graph.setXLabels(50);
        graph.setLabelsTextSize(30.0f);
        // achartengine margins run top, left, bottom, right; the bottom entry stays 0.
        int[] margins = new int[4];
        margins[0] = 25;
        margins[1] = 70;
        margins[3] = 70;
        graph.setMargins(margins);
    }

    void styleLineSeries(XYSeriesRenderer series) {
        series.setColor(-3355444);
        series.setLineWidth(4.0f);
        series.setStroke(BasicStroke.SOLID);
        series.setPointStyle(PointStyle.CIRCLE);
        series.setPointStrokeWidth(20.0f);
    }

    /**
     * Styles a comparison line with the given colour and stroke as a thin line with filled points.
     */
    void styleCompareSeries(XYSeriesRenderer lineSeries, int color, BasicStroke pointShape, TextView textView) {
        lineSeries.setColor(color);
        lineSeries.setFillPoints(true);
        lineSeries.setLineWidth(2.0f);
        lineSeries.setPointStyle(PointStyle.POINT);
        lineSeries.setStroke(pointShape);
    }

    /**
     * Comparison-run counterpart of indexAtTime, mapping the distance through compareDistances and
     * compareTimes.
     */
    final int indexAtCompareDistance(ArrayList<Long> times, float time) {
        return indexAtDistance(times, time, this.compareDistances, this.compareTimes);
    }

    /**
     * Records the new comparison selection (runIndex goes to compareLapIndex) and empties all six
     * sample lists, so both generate methods must run again before any lookup.
     */
    final void setCompareRun(Long runId, int runIndex, int lapIndex) {
        this.compareRunId = runId;
        this.compareLapIndex = runIndex;
        this.lapIndex = lapIndex;
        this.runTimes.clear();
        this.runLocations.clear();
        this.runDistances.clear();
        this.compareTimes.clear();
        this.compareLocations.clear();
        this.compareDistances.clear();
    }

    /**
     * Fades in and slides the bar back to x 0 in 200 ms when showing, or slides it right by the
     * navigation bar width over 750 ms when hiding. Returns early when views are not bound yet.
     */
    private void animateCompareBar(boolean visible) {
        if (this.mCompareContainer == null) {
            return;
        }
        ViewPropertyAnimator anim;
        if (visible) {
            anim = this.mCompareContainer.animate().alpha(1.0f).translationX(0.0f).setDuration(200).setInterpolator(new FastOutSlowInInterpolator());
        } else {
            anim = this.mCompareContainer.animate().translationX((float) MainActivity.getNavigationBarWidth(getActivity())).setDuration(750).setListener(new GraphCompareContainerAnimListener(this));
        }
        anim.start();
    }

    /**
     * Keeps loadingVisible in step with the spinner so other code can read the loading state
     * without querying the view.
     */
    final void setLoading(boolean loading) {
        if (loading) {
            this.mGraphLoadingSpinner.setVisibility(View.VISIBLE);
            this.loadingVisible = true;
            return;
        }
        this.mGraphLoadingSpinner.setVisibility(View.GONE);
        this.loadingVisible = false;
    }

    /**
     * Builds cumulative distance in display units, starting at 0 for the first fix. Example with
     * the km factor and fixes 500 m apart: 0, 0.5, 1.0. With no fixes the list still holds the
     * single 0, so it is one longer than runTimes.
     */
    private void computeRunDistances() {
        this.runDistances.clear();
        this.runDistances.add((float) 0.0);
        if (this.runLocations.size() != 0) {
            float total = 0.0f;
            for (int i = 1; i < this.runLocations.size(); i++) {
                total += this.runLocations.get(i).distanceTo(this.runLocations.get(i - 1)) * this.distanceFactor;
                this.runDistances.add(total);
            }
        }
    }

    /**
     * Same cumulative build as computeRunDistances, for the comparison run's fixes.
     */
    private void computeCompareDistances() {
        this.compareDistances.clear();
        this.compareDistances.add((float) 0.0);
        if (this.compareLocations.size() != 0) {
            float total = 0.0f;
            for (int i = 1; i < this.compareLocations.size(); i++) {
                total += this.compareLocations.get(i).distanceTo(this.compareLocations.get(i - 1)) * this.distanceFactor;
                this.compareDistances.add(total);
            }
        }
    }

    /**
     * Cancels each running task with interruption allowed and drops its handle, so a later cancel
     * does nothing for tasks already cleared.
     */
    private void cancelTasks() {
        if (this.rpmGraphTask != null) {
            this.rpmGraphTask.cancel(true);
            this.rpmGraphTask = null;
        }
        if (this.selectionTask != null) {
            this.selectionTask.cancel(true);
            this.selectionTask = null;
        }
        if (this.comparedGraphTask != null) {
            this.comparedGraphTask.cancel(true);
            this.comparedGraphTask = null;
        }
        if (this.singleGraphTask != null) {
            this.singleGraphTask.cancel(true);
            this.singleGraphTask = null;
        }
        if (this.accelGraphTask != null) {
            this.accelGraphTask.cancel(true);
            this.accelGraphTask = null;
        }
        if (this.throttleGraphTask != null) {
            this.throttleGraphTask.cancel(true);
            this.throttleGraphTask = null;
        }
    }

    /**
     * Blanks the six value fields so values from the previous graph or selection do not linger
     * while the new one loads.
     */
    private void clearDataFields() {
        this.runBData1View.setText("");
        this.runBData2View.setText("");
        this.runBData3View.setText("");
        this.runAData1View.setText("");
        this.runAData2View.setText("");
        this.runAData3View.setText("");
    }

    /**
     * Sets the three throttle labels, then either starts a load (no cached chart, or comparison
     * mode, which always reloads) or reuses the cached chart. Reuse assumes the cursor is the last
     * series: it is removed and a fresh one is added at index 3 for the current position.
     */
    final void showThrottleGraph() {
        this.mTextDataName0.setText(getResources().getString(R.string.label_graph_throttle));
        this.mTextDataName1.setText(getResources().getString(R.string.label_graph_brake));
        this.mTextDataName2.setText(getResources().getString(R.string.label_graph_SWA));
        this.runAData2View.setText("");
        if (this.throttleChart == null || this.compareRunId != -1) {
            loadThrottleGraph();
            return;
        }
        setLegendVisibility(View.VISIBLE);
        this.mTextDataName2.setVisibility(View.VISIBLE);
        this.runAData3View.setVisibility(View.VISIBLE);
        this.throttleChartData.removeSeries(this.throttleChartData.getSeriesCount() - 1);
        XYSeries throttleCursorSeries = createCursorSeries(this.throttleDataSet, 3);
        this.throttleChartData.addSeries(3, throttleCursorSeries);
        this.throttleChart.repaint();
        this.mChart.addView(this.throttleChart);
        setLoading(false);
    }

    /**
     * Shows the third legend and value fields, plus the B-side fields and names in comparison
     * mode, before starting the throttle task.
     */
    private void loadThrottleGraph() {
        setLegendVisibility(View.VISIBLE);
        this.mTextDataName2.setVisibility(View.VISIBLE);
        this.runAData3View.setVisibility(View.VISIBLE);
        if (this.compareRunId != -1) {
            this.runBData3View.setVisibility(View.VISIBLE);
            this.runANameView.setVisibility(View.VISIBLE);
            this.runBNameView.setVisibility(View.VISIBLE);
        }
        this.throttleGraphTask = new GraphDataTask(this).execute(new Void[0]);
    }

    /**
     * Accel counterpart of showThrottleGraph, with the same reload rule and the cursor also
     * replaced at series index 3.
     */
    final void showAccelGraph() {
        this.mTextDataName0.setText(getResources().getString(R.string.graph_label_speed));
        this.mTextDataName1.setText(getResources().getString(R.string.label_graph_lat_accel));
        this.mTextDataName2.setText(getResources().getString(R.string.label_graph_long_accel));
        if (this.accelChart == null || this.compareRunId != -1) {
            loadAccelGraph();
            return;
        }
        setLegendVisibility(View.VISIBLE);
        this.mTextDataName2.setVisibility(View.VISIBLE);
        this.runAData3View.setVisibility(View.VISIBLE);
        this.accelChartData.removeSeries(this.accelChartData.getSeriesCount() - 1);
        XYSeries accelCursorSeries = createCursorSeries(this.accelDataSet, 3);
        this.accelChartData.addSeries(3, accelCursorSeries);
        this.accelChart.repaint();
        this.mChart.addView(this.accelChart);
        setLoading(false);
    }

    /**
     * Prepares the third legend and B-side fields like loadThrottleGraph, then starts the accel
     * task.
     */
    private void loadAccelGraph() {
        setLegendVisibility(View.VISIBLE);
        this.mTextDataName2.setVisibility(View.VISIBLE);
        this.runAData3View.setVisibility(View.VISIBLE);
        if (this.compareRunId != -1) {
            this.runBData3View.setVisibility(View.VISIBLE);
            this.runANameView.setVisibility(View.VISIBLE);
            this.runBNameView.setVisibility(View.VISIBLE);
        }
        this.accelGraphTask = new RunReviewGraphTask(this).execute(new Void[0]);
    }

    /**
     * Speed/rpm view has two values, so the third legend and field are hidden; when reused, the
     * cached chart's cursor is replaced at series index 2.
     */
    final void showSpeedGraph() {
        this.mTextDataName0.setText(getResources().getString(R.string.graph_label_speed));
        this.mTextDataName1.setText(getResources().getString(R.string.rpm));
        if (this.rpmChart == null || this.compareRunId != -1) {
            loadRpmGraph();
        } else {        // Update cursor on previously calculated chart
            setLegendVisibility(View.INVISIBLE);
            this.mTextDataName0.setText(getResources().getString(R.string.graph_label_speed));
            this.mTextDataName1.setText(getResources().getString(R.string.rpm));
            this.mTextDataName2.setVisibility(View.INVISIBLE);
            this.runAData3View.setVisibility(View.INVISIBLE);
            this.rpmChartData.removeSeries(this.rpmChartData.getSeriesCount() - 1);
            XYSeries rpmCursorSeries = createCursorSeries(this.speedDataSet, 2);
            this.rpmChartData.addSeries(2, rpmCursorSeries);
            this.rpmChart.repaint();
            this.mChart.addView(this.rpmChart);
            setLoading(false);
        }
    }

    /**
     * Hides the third legend and value fields on both sides, since this graph has only two values,
     * then starts the rpm load task.
     */
    private void loadRpmGraph() {
        setLegendVisibility(View.INVISIBLE);
        this.mTextDataName2.setVisibility(View.INVISIBLE);
        this.runAData3View.setVisibility(View.INVISIBLE);
        if (this.compareRunId != -1) {
            this.runANameView.setVisibility(View.VISIBLE);
            this.runBNameView.setVisibility(View.VISIBLE);
            this.runBData3View.setVisibility(View.INVISIBLE);
            mRunBData.findViewById(R.id.graph_legend_three).setVisibility(View.INVISIBLE);
        }
        rpmGraphTask = new GraphDataLoadTask(this).execute(new Void[0]);
    }

    /**
     * Loads the run's fixes from the first row onward, storing each time relative to the first fix
     * in 100000-tick steps. Example: timestamps 5,000,000, 5,100,000 and 5,250,000 become 0, 1 and
     * 2 with integer division. Any exception is logged and swallowed, the lock is always released
     * in finally, and the method returns true either way.
     */
    final boolean generateRunTimeDistance() {
        this.runLock.lock();
        try {
            this.runTimes.clear();
            this.runLocations.clear();
            LocationDataStore locDbAdapter = new LocationDataStore(getActivity());
            locDbAdapter.open();
            Cursor c = locDbAdapter.queryFirst(this.runId);
            // The first row's timestamp becomes runStartTime before the loop, so the loop's first
            // entry is 0; loadRunData also measures lap offsets from this value.
            this.runStartTime = LocationDataStore.readHolder(c).getTimestamp();
            for (int i = 0; i < c.getCount(); i++) {
                LocationDataHolder data = LocationDataStore.readHolder(c);
                this.runTimes.add((data.getTimestamp() - this.runStartTime) / 100000);
                // Only latitude and longitude are set, which is all distanceTo needs for the
                // cumulative sums.
                Location location = new Location("");
                location.setLongitude(data.getLongitude());
                location.setLatitude(data.getLatitude());
                this.runLocations.add(location);
                c.moveToNext();
            }
            c.close();
            locDbAdapter.close();
            computeRunDistances();
            this.hasRunDistanceData = this.runTimes.size() >= 0;

        } catch (Exception e) {
            Log.v(TAG, "generateTimeDistanceArray (AsyncError occurring)", e);
        } finally {
            this.runLock.unlock();
        }
        return true;
    }

    /**
     * Comparison-run version of generateRunTimeDistance with its own lock and compareStartTime;
     * errors are logged and swallowed the same way.
     */
    final void generateCompareTimeDistance() {
        this.compareLock.lock();
        try {
            this.compareTimes.clear();
            this.compareLocations.clear();
            LocationDataStore locDbAdapter = new LocationDataStore(getActivity());
            locDbAdapter.open();
            Cursor c = locDbAdapter.queryFirst(this.compareRunId);
            this.compareStartTime = LocationDataStore.readHolder(c).getTimestamp();
            for (int i = 0; i < c.getCount(); i++) {
                LocationDataHolder data = LocationDataStore.readHolder(c);
                this.compareTimes.add((data.getTimestamp() - this.compareStartTime) / 100000);
                Location location = new Location("");
                location.setLongitude(data.getLongitude());
                location.setLatitude(data.getLatitude());
                this.compareLocations.add(location);
                c.moveToNext();
            }
            c.close();
            locDbAdapter.close();
            computeCompareDistances();
            this.hasCompareDistanceData = this.compareTimes.size() >= 0;

        } catch (Exception e) {
            Log.v(TAG, "generateTimeDistanceArrayCompared (AsyncError occurring)", e);
        } finally {
            this.compareLock.unlock();
        }
    }

    /**
     * Toggles between immersive sticky mode, hiding the compare bar and saving the current flags,
     * and restoring the saved flags with the bar shown. Does nothing while another screen is open
     * on top.
     */
    final void toggleFullscreen() {
        boolean showCompareBar = true;
        if (this.uiVisible && !this.navigating) {
            showCompareBar = false;
            this.uiVisible = false;
            this.savedUiVisibility = this.decorView.getSystemUiVisibility();
            this.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (this.navigating) {
            return;
        } else {
            this.uiVisible = true;
            this.decorView.setSystemUiVisibility(this.savedUiVisibility);
        }
        animateCompareBar(showCompareBar);
    }

    /**
     * Reports whether any lap rows match this run and lapId, which holds the track id only after
     * loadLapInfo has run.
     */
    private boolean hasCompareRuns() {
        LapDataDbAdapter dbHelper = new LapDataDbAdapter(getActivity());
        dbHelper.open();
        Cursor c = dbHelper.queryByRunAndTrack(this.runId, this.lapId);
        boolean hasCompareRuns = c.getCount() > 0;
        dbHelper.close();
        c.close();
        return hasCompareRuns;

    }

    /**
     * A track id above 0 marks the run as having laps and stores that id in lapId; otherwise lapId
     * becomes -1.
     */
    private void loadLapInfo() {
        RunDbAdapter mDbHelper = new RunDbAdapter(getActivity());
        mDbHelper.open();
        Cursor cursor = mDbHelper.queryRunByIdNoImage(this.runId);
        RunHolder run = RunHolder.fromCursor(cursor);
        if (run.getTrackId() > 0) {
            this.hasLaps = true;
            this.lapId = run.getTrackId();
        } else {
            this.hasLaps = false;
            this.lapId = -1;
        }
        cursor.close();
        mDbHelper.close();
    }

    /**
     * Single-run mode hides the B box and divider and shows the run's elapsed time; comparison
     * mode fills both names, 1-based lap numbers and lap durations.
     */
    private void updateHeader() {
        RunDbAdapter mDbHelper = new RunDbAdapter(getContext());
        mDbHelper.open();
        RunHolder run = RunHolder.fromCursor(mDbHelper.queryRunByIdNoImage(this.runId));
        if (this.compareLapIndex == -1) {
            this.mRunBData.setVisibility(View.INVISIBLE);
            this.mDataBoxDivider.setVisibility(View.INVISIBLE);
            this.runANameView.setText(this.runName);
            this.runALapView.setVisibility(View.GONE);
            this.runATimeView.setText(DisplayFormatter.formatLapTime(run.getElapsedTimeMs(), false));
        } else {
            this.runANameView.setText(run.getTitle());
            RunDbAdapter mDbHelper1 = new RunDbAdapter(getContext());
            mDbHelper1.open();
            RunHolder lapRun = RunHolder.fromCursor(mDbHelper1.queryRunByIdNoImage(this.compareRunId));
            this.runBNameView.setText(lapRun.getTitle());
            mDbHelper1.close();
            this.runALapView.setText(getString(R.string.lap_lower) + " " + String.valueOf(this.lapIndex + 1));
            this.runBLapView.setText(getString(R.string.lap_lower) + " " + String.valueOf(this.compareLapIndex + 1));
            this.runATimeView.setText(DisplayFormatter.formatLapTime(this.runLapTime / 1000, false));
            this.runBTimeView.setText(DisplayFormatter.formatLapTime(this.compareLapTime / 1000, false));
        }
        mDbHelper.close();
    }

    /**
     * Clears flags, fields and the chart before handing the new selection to a refresh task, so
     * nothing from the old comparison stays visible during the load.
     */
    @Override
    public void startComparison(Long newRunId, int newIndex, int compareIndex, int minDrawableState, boolean sameLayoutDirection) {
        setLoading(true);
        this.hasRunDistanceData = false;
        this.hasCompareDistanceData = false;
        clearDataFields();
        this.mChart.removeAllViews();
        updateHeader();
        selectionTask = new RunReviewGraphRefreshTask(this, newRunId, newIndex, compareIndex, minDrawableState, sameLayoutDirection).execute(new Void[0]);
    }

    /**
     * Values other than 0, 1 and 2 match no case, leaving currentGraph unchanged, the chart empty
     * and the spinner shown.
     */
    @Override
    public void onGraphTypeSelected(int graphIndex) {
        setLoading(true);
        clearDataFields();
        mChart.removeAllViews();
        updateHeader();
        switch (graphIndex) {
            case 0: {
                currentGraph = 0;
                showSpeedGraph();
                break;
            }
            case 1: {
                currentGraph = 1;
                showThrottleGraph();
                break;
            }
            case 2: {
                currentGraph = 2;
                showAccelGraph();
                break;
            }

        }

    }

    /**
     * Reset to -1 first so updateHeader and the show methods take the single-run path and may
     * reuse cached charts.
     */
    @Override
    public void exitComparison() {
        this.compareLapIndex = -1;
        this.compareRunId = -1;
        setLoading(true);
        clearDataFields();
        this.mChart.removeAllViews();
        updateHeader();
        switch (currentGraph) {
            case 0: {
                showSpeedGraph();
                break;
            }
            case 1: {
                showThrottleGraph();
                break;
            }
            case 2: {
                showAccelGraph();
                break;
            }

        }


    }


    /**
     * Both boxes use the same layout, so the same id finds the third legend in each; skipped until
     * the boxes are bound.
     */
    void setLegendVisibility(int visibility) {
        if (mRunAData != null && mRunBData != null) {
            mRunAData.findViewById(R.id.graph_legend_three).setVisibility(visibility);
            mRunBData.findViewById(R.id.graph_legend_three).setVisibility(visibility);
        }
    }

    @Override
    public void dismissConfiguration() {
        this.navigating = false;
    }

    @Override
    public void onSelectorDismissed() {
        this.navigating = false;
    }

    /**
     * The A and B boxes share one layout, so the same ids are looked up inside each container.
     */
    void bindRunViews(){
        this.runANameView = mRunAData.findViewById(R.id.txt_run_name);
        this.runALapView = mRunAData.findViewById(R.id.txt_run_lap);
        this.runATimeView = mRunAData.findViewById(R.id.txt_run_time);
        this.runAData1View = mRunAData.findViewById(R.id.txt_run_data_1);
        this.runAData2View = mRunAData.findViewById(R.id.txt_run_data_2);
        this.runAData3View = mRunAData.findViewById(R.id.txt_run_data_3);

        this.runBNameView = mRunBData.findViewById(R.id.txt_run_name);
        this.runBLapView = mRunBData.findViewById(R.id.txt_run_lap);
        this.runBTimeView = mRunBData.findViewById(R.id.txt_run_time);
        this.runBData1View = mRunBData.findViewById(R.id.txt_run_data_1);
        this.runBData2View = mRunBData.findViewById(R.id.txt_run_data_2);
        this.runBData3View = mRunBData.findViewById(R.id.txt_run_data_3);
    }


    @Override
    public void onClick(View view) {
        Fragment frag = null;
        String tag = null;
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        switch (view.getId()) {
            case R.id.run_review_compare: {
                // Background loads are stopped before opening the configuration screen, which will
                // call back with a new selection.
                cancelTasks();
                if (this.decorView.getSystemUiVisibility() != (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)) {
                    this.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                    animateCompareBar(true);
                    this.uiVisible = true;
                }
                this.navigating = true;
                ((MainActivity) getActivity()).setCurrentFragment(RunComparisonConfigurationFragment.class.toString());
                frag = RunComparisonConfigurationFragment.newInstance(this.runId, this.lapId, TAG, this.lapIndex, Long.valueOf(this.compareRunId), this.compareLapIndex, this.currentGraph);
                tag = "RunReviewComparisonConfigureFragment";
                break;
            }

            case R.id.review_performance_data_cancel: {
                if (this.decorView.getSystemUiVisibility() != (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)) {
                    this.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                    animateCompareBar(true);
                    this.uiVisible = true;
                }
                this.navigating = true;
                ((MainActivity) getActivity()).setCurrentFragment(RunReviewGraphSelector.class.toString());
                frag = RunReviewGraphSelector.newInstance(this.runId, this.lapId, this.currentGraph);
                tag = "RunReviewGraphSelector";
                break;
            }
            case R.id.run_review_compare_back: {
                FragmentNavigator.navigateTo(15, false, getActivity(), this.runId, this.backId);
                return;
            }
            default:
                return;
        }
        ft.add(R.id.main_container, frag, tag).addToBackStack(null).commit();
    }

    /**
     * Arguments give the ids; comparison fields are read only when the run-B value is not -1.
     * Saved state, when present, then overrides them, including the comparison fields.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        if (getArguments() != null) {
            this.runId = getArguments().getLong(ARG_RUN_ID);
            this.currentPosition = getArguments().getLong(CURRENT_POSITION);
            this.currentGraph = getArguments().getInt(CURRENT_GRAPH);
            this.backId = getArguments().getInt(ARG_BACK_ID);
            if (getArguments().getLong(ARG_RUN_B_ID) != -1) {
                this.lapIndex = (int) getArguments().getLong(ARG_LAP_ID);
                this.compareRunId = getArguments().getLong(ARG_RUN_B_ID);
                this.compareLapIndex = (int) getArguments().getLong(ARG_LAP_B_ID);
                this.currentGraph = getArguments().getInt(CURRENT_GRAPH);
                this.currentPosition = getArguments().getLong(CURRENT_POSITION);
            }
        }
        if (savedInstance != null) {
            screenReady = true;
        }


        if (getArguments().getInt(ARG_SCREEN_READY, -1) == 1) {
            screenReady = true;
        }

        if (screenReady) {
            unitPreferences = new DistanceUnits(getActivity());
            distanceLabel = getString(R.string.label_distance) + " (" + unitPreferences.getDistanceSuffix() + ")";
            // Converts metres to miles or kilometres; the factor multiplies each segment in the
            // distance computations.
            if (unitPreferences.getDistanceSuffix().equals("mi")) {
                this.distanceFactor = (float) 6.21371E-4;
            } else if (unitPreferences.getDistanceSuffix().equals("km")) {
                this.distanceFactor = (float) 0.001;
            }

            if (savedInstance != null) {
                this.runId = savedInstance.getLong(ARG_RUN_ID);
                this.currentPosition = savedInstance.getLong(CURRENT_POSITION);
                this.currentGraph = savedInstance.getInt(CURRENT_GRAPH);
                this.backId = savedInstance.getInt(ARG_BACK_ID);
                this.lapIndex = savedInstance.getInt(ARG_LAP_ID, -1);
                this.compareRunId = savedInstance.getLong(ARG_RUN_B_ID, -1);
                this.compareLapIndex = savedInstance.getInt(ARG_LAP_B_ID, -1);

            }
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstance) {
        super.onCreateView(inflater, viewGroup, savedInstance);
        View view = inflater.inflate(R.layout.fragment_run_graph, viewGroup, false);
        if (screenReady) {
            this.unbinder = ButterKnife.bind(this, view);

            if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                ((MainActivity) getActivity()).getSupportActionBar().hide();
            }
            setLoading(true);
            mTabLayout.getTabAt(2).select();
            bindRunViews();

            // Set listeners.
            mGraphTypeSelector.setOnClickListener(this);
            mConfigureRuns.setOnClickListener(this);
            mButtonBack.setOnClickListener(this);
            RunDbAdapter mDbHelper = new RunDbAdapter(getContext());
            mDbHelper.open();
            RunHolder run = RunHolder.fromCursor(mDbHelper.queryRunByIdNoImage(this.runId));
            this.runName = run.getTitle();
            updateHeader();
            hasVideo = run.hasVideo();
            TextView nameView = mToolbar.findViewById(R.id.run_name_toolbar);
            nameView.setText(run.getTitle());
            mDbHelper.close();
            // Comparison mode starts the update task; otherwise the single-run load task starts.
            if (this.compareRunId != -1) {
                comparedGraphTask = new RunReviewGraphUpdateTask(this).execute(new Void[0]);
            } else {
                singleGraphTask = new RunReviewGraphLoadTask(this).execute(new Void[0]);
            }


            if (!hasVideo) {
                if (mTabLayout.getTabAt(0) != null) {
                    mTabLayout.getTabAt(0).setIcon(getActivity().getDrawable(R.drawable.ic_playback_novideo_grey));
                }
            }

            mTabLayout.setOnTabSelectedListener(new RunReviewGraphTabListener(this));

            loadLapInfo();
            // The configure button works only when the run has a track and matching lap rows;
            // otherwise it is disabled and tinted grey.
            if (this.hasLaps && hasCompareRuns()) {
                this.mConfigureRuns.setEnabled(true);
            } else {
                this.mConfigureRuns.setEnabled(false);
                this.runALapView.setVisibility(View.GONE);
                this.mConfigureRuns.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.dark_grey_70)));
            }

            // Right padding keeps the compare bar clear of the navigation bar, the same width
            // animateCompareBar slides by.
            int inset = MainActivity.getNavigationBarWidth(getContext());
            this.mCompareContainer.setPadding(0, 0, inset, 0);
            this.decorView = getActivity().getWindow().getDecorView();
            if (this.decorView.getSystemUiVisibility() != (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)) {
                this.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
            this.mBottomBarLayout.setOnClickListener(new RunReviewGraphClickListener(this));

            blueBox = view.findViewById(R.id.blue_box);
            Window window = getActivity().getWindow();
            blueBox.setBackgroundColor(window.getStatusBarColor());
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // Back is consumed on both down and up so the default back handling never runs;
            // navigation happens only on up, once per press.
            view.setOnKeyListener((v, keyCode, event) -> {
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    consumed = true;
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        FragmentNavigator.navigateTo(15, false, getActivity(), runId, backId);
                    }
                }
                return consumed;
            });
        }
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The unbinder exists only when screenReady, so the same check guards unbinding.
        if (screenReady) {
            cancelTasks();
            this.unbinder.unbind();
            this.unbinder = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onResume() {
        super.onResume();
        if (screenReady) {
            if (this.unitPreferences == null) {
                this.unitPreferences = new DistanceUnits(getActivity());
            }

            // A currentGraph of -1 (none chosen yet) falls back to graph 0.
            onGraphTypeSelected(currentGraph < 0 ? 0 : currentGraph);

            getActivity().getWindow()
                    .setFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(ARG_RUN_ID, this.runId);
        outState.putInt(ARG_LAP_ID, this.lapIndex);
        outState.putLong(ARG_RUN_B_ID, this.compareRunId);
        outState.putInt(ARG_LAP_B_ID, this.compareLapIndex);
        outState.putLong(CURRENT_POSITION, this.currentPosition);
        outState.putInt(CURRENT_GRAPH, this.currentGraph);
        outState.putInt(ARG_BACK_ID, this.backId);

    }

    /**
     * Passes presses and moves to the chart for pan and zoom, and treats a release within 150 ms
     * of the press as a tap that toggles fullscreen.
     */
    class GraphTouchListener implements View.OnTouchListener {
        long downTime;
        GraphicalView graph;
        boolean touching;

        public GraphTouchListener(GraphicalView graph) {
            this.graph = graph;
            this.touching = false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int event_action = event.getAction();

            switch (event_action) {
                case MotionEvent.ACTION_DOWN: {

                    // finger touches the screen
                    this.downTime = Calendar.getInstance().getTimeInMillis();
                    this.graph.onTouchEvent(event);
                    this.touching = true;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {

                    // finger moves on the screen

                    this.graph.onTouchEvent(event);
                    this.touching = false;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // finger leaves the screen
                    if ((Calendar.getInstance().getTimeInMillis() - this.downTime) < 150) {
                        RunReviewGraphFragment.this.toggleFullscreen();
                        touching = true;
                    }
                    break;
                }
            }
            return this.touching;
        }
    }
}
