/*
 * Loads a run's throttle, brake and steering samples off the UI thread, then builds the review
 * line chart from them. doInBackground passes this task to three loader runnables, or six when
 * fragment.compareRunId is not -1L, runs them on a pool kept in fragment.executor, and blocks
 * until they end. onPostExecute, on the UI thread, maps each sample time to a distance through the
 * fragment's parallel time and distance lists. It then gives each series its own achartengine Y
 * scale, adds a cursor series, fills the value labels and attaches the chart to fragment.mChart.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.Smoother;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

// handles rendering of review graph
class GraphDataTask extends AsyncTask<Void, Void, Void> {

    /**
     * The task reads and writes many fields of this fragment and calls its helpers, so the
     * fragment is shared state between this task and its loaders.
     */
    final RunReviewGraphFragment fragment;

    GraphDataTask(RunReviewGraphFragment fragment) {
        this.fragment = fragment;
    }

    // chartable data
    ArrayList<Integer> throttleValues = new ArrayList<>();
    /**
     * Each values list pairs index by index with its times list: throttleValues with
     * throttleTimes, brakeValues with brakeTimes, steeringAngles with steeringTimes. onPostExecute
     * reads times.get(i) for every value i, so a times list shorter than its values list throws.
     */
    ArrayList<Integer> brakeValues = new ArrayList<>();
    ArrayList<Long> throttleTimes = new ArrayList<>();
    ArrayList<Long> brakeTimes = new ArrayList<>();
    ArrayList<Float> steeringAngles = new ArrayList<>();
    ArrayList<Long> steeringTimes = new ArrayList<>();

    // Compare chartable data
    ArrayList<Integer> throttleBValues = new ArrayList<>();
    /**
     * Compare-run samples, kept in the same value and time pairs as above; onPostExecute only
     * reads them when fragment.compareRunId is not -1L.
     */
    ArrayList<Integer> brakeBValues = new ArrayList<>();
    ArrayList<Long> throttleBTimes = new ArrayList<>();
    ArrayList<Long> brakeBTimes = new ArrayList<>();
    ArrayList<Float> steeringBAngles = new ArrayList<>();
    ArrayList<Long> steeringBTimes = new ArrayList<>();

    @Override
    protected Void doInBackground(Void... voids) {
        // Each loader receives this task rather than a list, so the loaders and onPostExecute
        // share the lists above through this object.
        Runnable loadSeries1, loadSeries2, loadSeries3;
        Runnable loadSeries1B, loadSeries2B, loadSeries3B;

        loadSeries1 = new ReviewDataLoader(this);
        loadSeries2 = new LapDataLoader(this);
        loadSeries3 = new SteeringDataLoader(this);

        // Six threads let all six loaders of compare mode run at once; in single-run mode three
        // threads stay idle.
        fragment.executor = Executors.newFixedThreadPool(6);

        fragment.executor.execute(loadSeries1);
        fragment.executor.execute(loadSeries2);
        fragment.executor.execute(loadSeries3);

        // -1L marks that no second run is being compared, so only the first run's three loaders
        // are queued.
        if (fragment.compareRunId != -1L) {
            loadSeries1B = new GearTimeDataLoader(this);
            loadSeries2B = new LoadIntegerSamplesRunnable(this);
            loadSeries3B = new LoadFloatSamplesRunnable(this);
            fragment.executor.execute(loadSeries1B);
            fragment.executor.execute(loadSeries2B);
            fragment.executor.execute(loadSeries3B);
        }

        try{
            // shutdown lets queued loaders finish but accepts no new ones; awaitTermination then
            // blocks this background thread for at most 600 seconds.
            fragment.executor.shutdown();
            fragment.executor.awaitTermination(600L, TimeUnit.SECONDS);
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // onPostExecute runs on the UI thread after doInBackground, so chart objects and views can
        // be built here.
        super.onPostExecute(aVoid);
        LinearLayout mChart;
        GraphicalView chartView;
        // Not comparing two runs
        if (fragment.compareRunId == -1L) {
            // Series indices 0 to 2 match the renderer and Y scale indices set below; index 3 is
            // kept free for the cursor series.
            XYSeries series1 = new XYSeries("Throttle", 0);
            XYSeries series2 = new XYSeries("Brake", 1);
            XYSeries series3 = new XYSeries("Steering Wheel Angle", 2);

            for (int i = 0; i < this.throttleValues.size(); i++) {
                // A sample's x value is its distance: indexOfTime finds the sample time's position
                // in fragment.runTimes, and the same position in fragment.runDistances gives the
                // distance. The two fragment lists must therefore be parallel.
                int index = fragment.indexOfTime(fragment.runTimes, this.throttleTimes.get(i));
                Float x = fragment.runDistances.get(index);
                series1.add(x, throttleValues.get(i));
            }

            // Brake values are smoothed before plotting; the loop runs over the smoothed list but
            // still reads brakeTimes.get(i), so the smoother's output must not be longer than
            // brakeTimes.
            ArrayList<Integer> smoothedBrakeData = Smoother.smoothIntegers(brakeValues);
            for (int i = 0; i < smoothedBrakeData.size(); i++) {
                int index = fragment.indexOfTime(fragment.runTimes, this.brakeTimes.get(i));
                Float x = fragment.runDistances.get(index);
                series2.add(x, smoothedBrakeData.get(i));
            }

            // max and min start at 0, so the steering range always contains zero and an empty list
            // leaves height1 at 0.
            float max = 0, min = 0, height1;
            for (int i = 0; i < this.steeringAngles.size(); i++) {
                int index = fragment.indexOfTime(fragment.runTimes, this.steeringTimes.get(i));
                Float x = fragment.runDistances.get(index);
                float anAngle = this.steeringAngles.get(i);
                if (anAngle > max)
                    max = anAngle;
                if (anAngle < min)
                    min = anAngle;
                series3.add(x,anAngle);
            }

            // height1 is the larger absolute extreme, giving a steering axis symmetric about zero:
            // max 30 and min -45 give height1 45 and an axis from -45 to 45.
            if (Math.abs(max) >= Math.abs(min))
                height1 = Math.abs(max);
            else
                height1 = Math.abs(min);


            // add series and do series styling
            fragment.throttleChartData = new XYMultipleSeriesDataset();
            fragment.throttleChartData.addSeries(0, series1);
            fragment.throttleChartData.addSeries(1, series2);
            fragment.throttleChartData.addSeries(2, series3);

            XYSeriesRenderer set1 = new XYSeriesRenderer();
            XYSeriesRenderer set2 = new XYSeriesRenderer();
            XYSeriesRenderer set3 = new XYSeriesRenderer();
            // set4 styles the cursor series that is added at index 3.
            XYSeriesRenderer set4 = new XYSeriesRenderer();

            // Each of the three data series gets its own colour resource and is styled together
            // with the label view that shows its current value.
            int colorAtIndex = ContextCompat.getColor(fragment.getContext(),R.color.graph_color_1);
            fragment.styleCompareSeries(set1, colorAtIndex, BasicStroke.SOLID, fragment.runAData1View);
            colorAtIndex = ContextCompat.getColor(fragment.getContext(),R.color.graph_color_2);
            fragment.styleCompareSeries(set2, colorAtIndex,  BasicStroke.SOLID, fragment.runAData2View);
            colorAtIndex = ContextCompat.getColor(fragment.getContext(),R.color.graph_color_3);
            fragment.styleCompareSeries(set3, colorAtIndex,  BasicStroke.SOLID, fragment.runAData3View);
            fragment.styleLineSeries(set4);

            // The renderer is built with four scales so that each series index draws against its
            // own Y scale.
            fragment.throttleDataSet = new XYMultipleSeriesRenderer(4);

            fragment.throttleDataSet.addSeriesRenderer(0, set1);
            fragment.throttleDataSet.addSeriesRenderer(1, set2);
            fragment.throttleDataSet.addSeriesRenderer(2, set3);
            fragment.throttleDataSet.addSeriesRenderer(3, set4);

            fragment.throttleDataSet.setXTitle(fragment.distanceLabel);
            fragment.throttleDataSet.setXAxisMin(0.0);
            // The first visible X window runs from 0 to sampleScale times distanceFactor, not over
            // the whole run.
            fragment.throttleDataSet.setXAxisMax(fragment.sampleScale * fragment.distanceFactor);
            fragment.throttleDataSet.setAxisTitleTextSize(30.0F);

            // Collections.max and min throw on an empty list, so throttleValues must hold at least
            // one sample. Brake data is guarded below and defaults to 0.
            int max1 = Collections.max(throttleValues); // throttle max
            int min1 = Collections.min(throttleValues); // throttle min

            int max2 = 0; // brake max
            int min2 = 0; // brake min

            if (brakeValues.size() != 0){
                max2 = Collections.max(brakeValues);
                min2 = Collections.min(brakeValues);
            }



            int height2;

            // Throttle and brake share one axis. height2 is the larger maximum and
            // minThrottleBrake the smaller minimum: throttle 0 to 100 and brake 5 to 80 give 0 to
            // 100. With no brake data, min2 stays 0, so the minimum is never above 0.
            if (max1 > max2){
                height2 = max1;
            }else {
                height2 = max2;
            }

            int minThrottleBrake;
            if (min1 < min2){
                minThrottleBrake = min1;
            }else {
                minThrottleBrake = min2;
            }

            // graph limits setup
            fragment.throttleDataSet.setYTitle(fragment.getString(R.string.graph_label_throttle_brake), 0);
            // Scale 0 carries the visible throttle and brake title and labels on the left edge.
            fragment.throttleDataSet.setYLabels(fragment.maxLabelCount);
            fragment.throttleDataSet.setAxisTitleTextSize(30.0F);
            fragment.throttleDataSet.setYAxisMax(height2, 0);
            fragment.throttleDataSet.setYAxisMin(minThrottleBrake, 0);
            fragment.throttleDataSet.setYLabelsAlign(Paint.Align.RIGHT, 0);
            fragment.throttleDataSet.setYAxisAlign(Paint.Align.LEFT, 0);

            // Scale 1, used by the brake series, gets an empty title, and its labels get colour 0,
            // which is fully transparent in Android ARGB, so no second label column shows.
            fragment.throttleDataSet.setYTitle("", 1);
            fragment.throttleDataSet.setXLabelsColor(Color.WHITE);
            fragment.throttleDataSet.setYLabelsColor(1, 0);

            // Scale 2 is the steering scale, from -height1 to height1, with its axis on the right.
            fragment.throttleDataSet.setYTitle(fragment.getString(R.string.graph_label_steering), 2);
            fragment.throttleDataSet.setYLabels(fragment.maxLabelCount);
            fragment.throttleDataSet.setAxisTitleTextSize(30.0F);
            fragment.throttleDataSet.setYAxisMax(height1, 2);
            fragment.throttleDataSet.setYAxisMin(height1 * -1, 2);
            fragment.throttleDataSet.setYLabelsAlign(Paint.Align.LEFT, 2);
            fragment.throttleDataSet.setYAxisAlign(Paint.Align.RIGHT, 2);

            // Scale 3 belongs to the cursor series; its labels are hidden the same way and its
            // axis is centred.
            fragment.throttleDataSet.setYTitle("", 3);
            fragment.throttleDataSet.setYLabels(fragment.maxLabelCount);
            fragment.throttleDataSet.setXLabelsColor(Color.WHITE);
            fragment.throttleDataSet.setYLabelsColor(3, 0);
            fragment.throttleDataSet.setYAxisAlign(Paint.Align.CENTER, 3);

            // The cursor series is created from the finished renderer and added at index 3, the
            // last free index.
            XYSeries series4 = fragment.createCursorSeries(fragment.throttleDataSet, 3);
            fragment.throttleChartData.addSeries(3, series4);
            // Alpha 0 makes the chart margins transparent whatever the RGB parts are.
            fragment.throttleDataSet.setMarginsColor(Color.argb(0, 255, 0, 0));

            fragment.styleGraph(fragment.throttleDataSet);
            // The chart view is created only after the dataset and renderer are fully configured.
            fragment.throttleChart = ChartFactory.getLineChartView(fragment.getActivity(), fragment.throttleChartData, fragment.throttleDataSet);

            // assign label values
            fragment.runAData1View.setText(throttleValues.get(
                    fragment.indexOfTime(throttleTimes, fragment.currentPosition / 100000L)) + " %");
            // The labels show the samples that indexOfTime picks for currentPosition / 100000L in
            // each times list. The brake label is skipped when there is no brake data, because
            // indexing an empty list would throw.
            if (brakeValues.size() != 0){
                fragment.runAData2View.setText(brakeValues.get(
                        fragment.indexOfTime(brakeTimes, fragment.currentPosition / 100000L)) + " %");
            }

            // The steering angle is shown with two decimals and a degree suffix.
            fragment.runAData3View.setText(String.format("%.2f",steeringAngles.get(
                    fragment.indexOfTime(steeringTimes, fragment.currentPosition / 100000L))) + " "+ fragment.getString(R.string.degree));

            double startVisibleX = fragment.throttleDataSet.getYAxisMax();
            // startIndex is the run's last distance, so runDistances must not be empty.
            float startIndex = fragment.runDistances.get(fragment.runDistances.size() - 1);
            fragment.throttleChart.addPanListener(new RunReviewGraphUpdater(this, startIndex, startVisibleX));
            // GraphTouchListener is an inner class of the fragment, so it is created through the
            // fragment instance.
            fragment.throttleChart.setOnTouchListener(fragment.new GraphTouchListener(fragment.throttleChart));
            mChart = fragment.mChart;
            chartView = fragment.throttleChart;

        // comparing two runs
        } else {
            // Run A series are drawn solid and run B series dotted below; each pair shares a
            // colour.
            XYSeries series1 = new XYSeries("Throttle A", 0);
            XYSeries series2 = new XYSeries("Throttle B", 1);
            XYSeries series3 = new XYSeries("Brake A", 2);
            XYSeries series4 = new XYSeries("Brake B", 3);
            XYSeries series5 = new XYSeries("Steering Wheel Angle ", 4);
            XYSeries series6 = new XYSeries("Steering Wheel Angle", 5);

            // generate run time distance
            if (!fragment.hasRunDistanceData){
                // Run distances are generated only when hasRunDistanceData is false, before any
                // lookup into runDistances.
                fragment.generateRunTimeDistance();
            }
            // -1 marks that no sample has been kept yet. The first kept sample's index becomes the
            // origin, so x values start at 0. A first distance of 1200 and a later one of 1350
            // plot at 0 and 150.
            fragment.lastRunIndex = -1;
            for (int i = 0; i < this.throttleValues.size(); i++) {
                // Only samples whose time lies in runTimeOffset to runEndOffset, both inclusive,
                // are plotted. After cancellation the loop keeps running but adds nothing.
                if (throttleTimes.get(i) >= fragment.runTimeOffset && throttleTimes.get(i) <= fragment.runEndOffset
                        && !isCancelled()) {
                    int index = fragment.indexOfTime(fragment.runTimes, this.throttleTimes.get(i));
                    if (fragment.lastRunIndex == -1) {
                        fragment.lastRunIndex = index;
                    }
                    // zoomStartX is left holding the x value of the last throttle A sample
                    // plotted.
                    fragment.zoomStartX = fragment.runDistances.get(index) - fragment.runDistances.get(fragment.lastRunIndex);
                    series1.add(fragment.zoomStartX, this.throttleValues.get(i));
                }
            }

            // Brake A keeps its own origin in lastLapIndex, so each series is shifted by its own
            // first kept sample.
            fragment.lastLapIndex = -1;
            for (int i = 0; i < this.brakeValues.size(); i++) {
                if (brakeTimes.get(i) >= fragment.runTimeOffset && brakeTimes.get(i) <= fragment.runEndOffset
                        && !isCancelled()) {

                    int index = fragment.indexOfTime(fragment.runTimes,
                             this.brakeTimes.get(i));
                    if (fragment.lastLapIndex == -1){
                        fragment.lastLapIndex = index;
                    }
                    series3.add(fragment.runDistances.get(index) - fragment.runDistances.get(fragment.lastLapIndex),
                            this.brakeValues.get(i));
                }
            }

            // height1 and height2 track the largest and smallest steering A angles. Both start at
            // 0, so the range always contains zero.
            float height1 = 0, height2 = 0;
            fragment.lastCompareIndex = -1;
            int index;
            for (int i = 0; i < this.steeringAngles.size(); i++) {
                if (steeringTimes.get(i) >= fragment.runTimeOffset && steeringTimes.get(i) <= fragment.runEndOffset
                        && !isCancelled()) {
                    index = fragment.indexOfTime(fragment.runTimes,
                            this.steeringTimes.get(i));
                    if (fragment.lastCompareIndex == -1){
                        fragment.lastCompareIndex = index;
                    }

                    float anAngle = this.steeringAngles.get(i);
                    if (anAngle > height1)
                        height1 = anAngle;
                    if (anAngle < height2)
                        height2 = anAngle;
                    series5.add(fragment.runDistances.get(index) - fragment.runDistances.get(fragment.lastCompareIndex),
                            anAngle);
                }
            }

            // generate compare run time distance
            if (!fragment.hasCompareDistanceData && fragment.compareRunId != -1L){
                // The compare run's distances are generated once, before any lookup into
                // compareDistances.
                fragment.generateCompareTimeDistance();
            }

            // Run B series use compareTimes, compareDistances and the compare offset window in
            // place of the run A lists.
            fragment.lastTimeIndex = -1;
            for (int i = 0; i < this.throttleBValues.size(); i++) {
                if (throttleBTimes.get(i) >= fragment.compareTimeOffset && throttleBTimes.get(i) <= fragment.compareEndOffset
                        && !isCancelled()) {
                    index = fragment.indexOfTime(fragment.compareTimes, this.throttleBTimes.get(i));
                    if (fragment.lastTimeIndex == -1) {
                        fragment.lastTimeIndex = index;
                    }
                    // zoomEndX is left holding the x value of the last throttle B sample plotted.
                    fragment.zoomEndX = fragment.compareDistances.get(index) - fragment.compareDistances.get(fragment.lastTimeIndex);
                    series2.add(fragment.zoomEndX, this.throttleBValues.get(i));
                }
            }

            fragment.lastDistanceIndex = -1;
            for (int i = 0; i < this.brakeBValues.size(); i++) {
                if (brakeBTimes.get(i) >= fragment.compareTimeOffset && brakeBTimes.get(i) <= fragment.compareEndOffset
                        && !isCancelled()) {
                    index = fragment.indexOfTime(fragment.compareTimes, this.brakeBTimes.get(i));
                    if (fragment.lastDistanceIndex == -1){
                        fragment.lastDistanceIndex = index;
                    }
                    series4.add(fragment.compareDistances.get(index) - fragment.compareDistances.get(fragment.lastDistanceIndex),
                            this.brakeBValues.get(i));
                }
            }

            fragment.lastSpeedIndex = -1;
            float max = 0, min = 0;
            for (int i = 0; i < this.steeringBAngles.size(); i++) {
                if (steeringBTimes.get(i) >= fragment.compareTimeOffset && steeringBTimes.get(i) <= fragment.compareEndOffset
                        && !isCancelled()) {
                    index = fragment.indexOfTime(fragment.compareTimes, steeringBTimes.get(i));
                    if (fragment.lastSpeedIndex == -1){
                        fragment.lastSpeedIndex = index;
                    }

                    float anAngle = this.steeringBAngles.get(i);
                    if (anAngle > max)
                        max = anAngle;
                    if (anAngle < min)
                        min = anAngle;
                    series6.add(fragment.compareDistances.get(index) - fragment.compareDistances.get(fragment.lastSpeedIndex),
                            anAngle);
                }
            }

            // The steering scale uses the largest absolute extreme of both runs. A from -35 to 20
            // and B from -10 to 40 give 35, 20, 10 and 40, so the axis runs from -40 to 40.
            ArrayList<Float> arrayToRank = new ArrayList<>();
            arrayToRank.add(Math.abs(height1));
            arrayToRank.add(Math.abs(max));
            arrayToRank.add(Math.abs(height2));
            arrayToRank.add(Math.abs(min));
            float height;
            // Collections.max never sees an empty list here, because four values are always added.
            height = Collections.max(arrayToRank);
            XYMultipleSeriesDataset series = new XYMultipleSeriesDataset();

            series.addSeries(0, series1);
            series.addSeries(1, series2);
            series.addSeries(2, series3);
            series.addSeries(3, series4);
            series.addSeries(4, series5);
            series.addSeries(5, series6);

            XYSeriesRenderer set1 = new XYSeriesRenderer();
            XYSeriesRenderer set2 = new XYSeriesRenderer();
            XYSeriesRenderer set3 = new XYSeriesRenderer();
            XYSeriesRenderer set4 = new XYSeriesRenderer();
            XYSeriesRenderer set5 = new XYSeriesRenderer();
            XYSeriesRenderer set6 = new XYSeriesRenderer();
            XYSeriesRenderer set7 = new XYSeriesRenderer();

            int colorAtIndex = ContextCompat.getColor(fragment.getContext(), R.color.graph_color_1);
            fragment.styleCompareSeries(set1, colorAtIndex, BasicStroke.SOLID, fragment.runAData1View);
            fragment.styleCompareSeries(set2, colorAtIndex, BasicStroke.DOTTED, fragment.runBData1View);

            colorAtIndex = ContextCompat.getColor(fragment.getContext(), R.color.graph_color_2);
            fragment.styleCompareSeries(set3, colorAtIndex, BasicStroke.SOLID, fragment.runAData2View);
            fragment.styleCompareSeries(set4, colorAtIndex,  BasicStroke.DOTTED, fragment.runBData2View);

            colorAtIndex = ContextCompat.getColor(fragment.getContext(), R.color.graph_color_3);
            fragment.styleCompareSeries(set5, colorAtIndex, BasicStroke.SOLID, fragment.runAData3View);
            fragment.styleCompareSeries(set6, colorAtIndex,  BasicStroke.DOTTED, fragment.runBData3View);

            fragment.styleLineSeries(set7);

            // Seven scales: four for the throttle and brake series, two for steering and one for
            // the cursor.
            XYMultipleSeriesRenderer set = new XYMultipleSeriesRenderer(7);

            set.addSeriesRenderer(0, set1);
            set.addSeriesRenderer(1, set2);
            set.addSeriesRenderer(2, set3);
            set.addSeriesRenderer(3, set4);
            set.addSeriesRenderer(4, set5);
            set.addSeriesRenderer(5, set6);
            set.addSeriesRenderer(6, set7);

            set.setXTitle(fragment.distanceLabel);
            set.setXAxisMin(0.0);
            set.setXAxisMax(fragment.sampleScale * fragment.distanceFactor);
            set.setAxisTitleTextSize(30.0F);

            // arrayForMax and arrayForMin collect the extremes of every throttle and brake list.
            // Brake lists add theirs only when non-empty, while both throttle lists must be
            // non-empty or Collections.max throws.
            ArrayList<Integer> arrayForMax = new ArrayList<>(), arrayForMin = new ArrayList<>();

            int max1 = Collections.max(throttleValues);
            arrayForMax.add(max1);
            int max2 = 0, min2 = 0;
            int min1 = Collections.min(throttleValues);

            if (brakeValues.size() > 0) {
                max2 = Collections.max(brakeValues);
                min2 = Collections.min(brakeValues);
                arrayForMax.add(max2);
                arrayForMin.add(min2);
            }

            int aMax3 = Collections.max(throttleBValues);
            arrayForMax.add(aMax3);
            int max3 = 0, min3 = 0;

            if (brakeBValues.size() > 0) {
                max3 = Collections.max(brakeBValues);
                min3 = Collections.min(brakeBValues);
                arrayForMax.add(max3);
                arrayForMin.add(min3);
            }

            int minBThrottle = Collections.min(throttleBValues);
            arrayForMin.add(min1);
            arrayForMin.add(minBThrottle);

            // One shared range for scales 0 to 3: throttle A from 2 to 100 and throttle B from 0
            // to 95 give 0 to 100.
            int height3 = Collections.max(arrayForMax);
            int minThrottleBrake = Collections.min(arrayForMin);

            // graph limit setup
            set.setYTitle(fragment.getString(R.string.graph_label_throttle_brake), 0);
            // Only scale 0 shows a title and labels for the four throttle and brake series.
            set.setYLabels(fragment.maxLabelCount);
            set.setAxisTitleTextSize(30.0F);
            set.setYAxisMax(height3, 0);
            set.setYAxisMin(minThrottleBrake, 0);
            set.setYLabelsAlign(Paint.Align.RIGHT, 0);
            set.setYAxisAlign(Paint.Align.LEFT, 0);

            // Scales 1 to 3 get the same limits as scale 0 and transparent labels, so run A and
            // run B lines are drawn against one axis.
            set.setYTitle("", 1);
            set.setXLabelsColor(Color.WHITE);
            set.setYLabelsColor(1, 0);
            set.setYAxisMax(height3, 1);
            set.setYAxisMin(minThrottleBrake, 1);

            set.setYTitle("", 2);
            set.setXLabelsColor(Color.WHITE);
            set.setYLabelsColor(2, 0);
            set.setYAxisMax(height3, 2);
            set.setYAxisMin(minThrottleBrake, 2);

            set.setYTitle("", 3);
            set.setXLabelsColor(Color.WHITE);
            set.setYLabelsColor(3, 0);
            set.setYAxisMax(height3, 3);
            set.setYAxisMin(minThrottleBrake, 3);


            // Scales 4 and 5 both span -height to height, so the two steering traces are directly
            // comparable.
            set.setYTitle(fragment.getString(R.string.graph_label_steering), 4);
            set.setYLabels(fragment.maxLabelCount);
            set.setAxisTitleTextSize(30.0F);
            set.setYAxisMax(height, 4);
            set.setYAxisMin(height * -1, 4);
            set.setYLabelsAlign(Paint.Align.LEFT, 4);
            set.setYAxisAlign(Paint.Align.RIGHT, 4);

            set.setYTitle("", 5);
            set.setYAxisMax(height, 5);
            set.setYAxisMin(height * -1, 5);
            set.setXLabelsColor(Color.WHITE);
            set.setYLabelsColor(5, 0);

            // Scale 6 is the cursor scale, hidden and centred as in single-run mode.
            set.setYTitle("", 6);
            set.setYLabels(fragment.maxLabelCount);
            set.setXLabelsColor(Color.WHITE);
            set.setYLabelsColor(6, 0);
            set.setYAxisAlign(Paint.Align.CENTER, 6);

            // The cursor series takes index 6, after the six data series.
            XYSeries series7 = fragment.createCursorSeries(set, 6);
            series.addSeries(6, series7);
            set.setMarginsColor(Color.argb(0, 255, 0, 0));

            fragment.styleGraph(set);

            // graphCenter, the mean of the X minimum and maximum, is added to each series' first kept distance
            // to pick the sample for the labels. U 100 and V 300 give 200, so a first distance of
            // 1200 looks up 1400.
            double graphCenter = (set.getXAxisMin() + set.getXAxisMax()) / 2.0;

            // Defaults of 0 are shown when a lookup fails. Because all six lookups share one try
            // block, the first exception also leaves every later value at 0.
            int runAThrottle = 0;
            int runABrake = 0;
            int runBThrottle = 0;
            int runBBrake = 0;
            float runASteering = 0;
            float runBSteering = 0;
            try {
                // If a series had no sample inside its window, its origin index is still -1 and
                // runDistances.get(-1) throws, which the catch below absorbs.
                runAThrottle = this.throttleValues.get(
                        fragment.indexAtTime(throttleTimes, (float) (fragment.runDistances.get(fragment.lastRunIndex) + graphCenter)));
                runABrake = this.brakeValues.get(
                        fragment.indexAtTime(brakeTimes, (float) (fragment.runDistances.get(fragment.lastLapIndex) + graphCenter)));
                runASteering = this.steeringAngles.get(
                        fragment.indexAtTime(steeringTimes, (float) (fragment.runDistances.get(fragment.lastCompareIndex) + graphCenter)));
                runBThrottle = this.throttleBValues.get(
                        fragment.indexAtCompareDistance(throttleBTimes, (float) (fragment.compareDistances.get(fragment.lastTimeIndex) + graphCenter)));
                runBBrake = this.brakeBValues.get(
                        fragment.indexAtCompareDistance(brakeBTimes, (float) (fragment.compareDistances.get(fragment.lastDistanceIndex) + graphCenter)));
                runBSteering = this.steeringBAngles.get(
                        fragment.indexAtCompareDistance(steeringBTimes, (float) (fragment.compareDistances.get(fragment.lastSpeedIndex) + graphCenter)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            fragment.runAData1View.setText(runAThrottle + " %");
            fragment.runAData2View.setText(runABrake + " %");
            fragment.runAData3View.setText(String.format("%.2f",runASteering) + " " + fragment.getString(R.string.degree));
            fragment.runBData1View.setText(runBThrottle + " %");
            fragment.runBData2View.setText(runBBrake + " %");
            fragment.runBData3View.setText(String.format("%.2f",runBSteering) + " " + fragment.getString(R.string.degree));

            // The combined chart is created only after the renderer and all seven series are set
            // up.
            GraphicalView mCombinedChart =
                    ChartFactory.getLineChartView(fragment.getActivity(), series, set);

            double startVisibleX = set.getYAxisMax();
            // startIndex is run A's last distance, even in compare mode.
            float startIndex = fragment.runDistances.get(fragment.runDistances.size() - 1);
            // topAxis is the higher of the two throttle series' largest plotted values.
            double topAxis = Math.max(series1.getMaxY(), series2.getMaxY());

            // GraphLabelUpdater receives the renderer, the dataset and the chart, so panning can
            // update the labels from the plotted series.
            mCombinedChart.addPanListener(new GraphLabelUpdater(this, set, startIndex,
                    series, startVisibleX, topAxis, mCombinedChart));
            mCombinedChart.setOnTouchListener(fragment.new GraphTouchListener(mCombinedChart));

            chartView = mCombinedChart;
            mChart = fragment.mChart;
        }

        // Both branches join here: the chosen chart is added to the fragment's container, then the
        // loading state is cleared.
        mChart.addView(chartView);
        fragment.setLoading(false);
    }

    @Override
    protected void onPreExecute() {
        // No setup is done before the background work starts.
        super.onPreExecute();
    }

}
