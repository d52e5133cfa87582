/*
 * Builds the run review chart off the main thread. doInBackground reads the first accelerometer
 * timestamp of the run, and of the comparison run when compareRunId is not -1, and passes each
 * timestamp to loader runnables on a four-thread pool, then blocks until the pool finishes.
 * onPostExecute turns the filled timestamp and value lists into AChartEngine series, gives each
 * series its own Y scale, and adds the chart to the fragment's container. X values are distances,
 * found by looking up each timestamp in the fragment's time table and reading the distance at that
 * index. The task reads and writes many fragment fields directly, including its distance tables,
 * offsets, readout views and unit preferences.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;

import app.telemetry.Record;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.AccelerometerDataDao;
import com.melbevan.performance.android.experience.util.DisplayFormatter;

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

class RunReviewGraphTask extends AsyncTask<Void, Void, Void> {

    /**
     * Run A G samples: lateralGValuesA and longitudinalGValuesA are read at indexes found in
     * lateralGTimestamps when the readout views are filled, so all three lists must stay the same
     * length and order.
     */
    ArrayList<Double> lateralGValuesA = new ArrayList<>();
    ArrayList<Double> longitudinalGValuesA = new ArrayList<>();
    ArrayList<Long> lateralGTimestamps = new ArrayList<>();

    ArrayList<Double> speedValuesA = new ArrayList<>();
    ArrayList<Long> speedTimestampsA = new ArrayList<>();

    /**
     * Values plotted for run A in parallel with lateralGTimestamps: entry i of each list is drawn
     * at the distance of lateralGTimestamps entry i.
     */
    ArrayList<Double> lateralGValuesAtTimestamps = new ArrayList<>();
    ArrayList<Double> longitudinalGValuesAtTimestamps = new ArrayList<>();


    /**
     * Run B lists mirror run A's, with gTimestampsB as the shared timestamp list for both B G
     * value lists and for the B "AtTimestamps" lists.
     */
    ArrayList<Double> speedValuesB = new ArrayList<>();
    ArrayList<Long> speedTimestampsB = new ArrayList<>();

    ArrayList<Double> lateralGValuesB = new ArrayList<>();
    ArrayList<Double> longitudinalGValuesB = new ArrayList<>();
    ArrayList<Long> gTimestampsB = new ArrayList<>();

    ArrayList<Double> lateralGValuesBAtTimestamps = new ArrayList<>();
    ArrayList<Double> longitudinalGValuesBAtTimestamps = new ArrayList<>();
    /**
     * Owning fragment; both callbacks use its fields as inputs and outputs, and onPostExecute also
     * touches its views.
     */
    final RunReviewGraphFragment fragment;

    RunReviewGraphTask(RunReviewGraphFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... voids) {

        // Only the first accelerometer record of the run is read, to get the start timestamp the
        // loaders receive; the cursor and DAO are closed before any loader starts.
        DbAdapter<AccelerometerDataDao, Record> accelerometerDao = new AccelerometerDataDao(fragment.getActivity());
        accelerometerDao.open();
        Cursor acursor = accelerometerDao.queryFirst(fragment.runId);
        long startATime = AccelerometerDataDao.fromCursor(acursor).getTimestamp();
        acursor.close();
        accelerometerDao.close();

        LoadSeriesDataTask loadSpeedA = new LoadSeriesDataTask(this, startATime);
        LoadRouteDataTask loadLateralGA = new LoadRouteDataTask(this, startATime);

        // A new pool is stored on the fragment, replacing any earlier reference; four threads fit
        // the two run A loaders plus the two optional run B loaders.
        fragment.executor = Executors.newFixedThreadPool(4);
        fragment.executor.execute(loadSpeedA);
        fragment.executor.execute(loadLateralGA);


        // -1 marks "no comparison run", so only the run A loaders are queued and the single-run
        // chart is drawn later.
        if (fragment.compareRunId != -1) {
            DbAdapter<AccelerometerDataDao, Record> accelerometerBDao = new AccelerometerDataDao(fragment.getActivity());
            accelerometerBDao.open();
            Cursor bcursor = accelerometerBDao.queryFirst(fragment.compareRunId);
            long startBTime = AccelerometerDataDao.fromCursor(bcursor).getTimestamp();
            bcursor.close();
            accelerometerBDao.close();

            LoadChartDataRunnable loadSpeedB = new LoadChartDataRunnable(this, startBTime);
            RunGraphLoader loadLateralGB = new RunGraphLoader(this, startBTime);

            fragment.executor.execute(loadSpeedB);
            fragment.executor.execute(loadLateralGB);
        }

        // Wait for all loaders to fill the lists before drawing
        try {
            // shutdown lets the queued loaders finish but accepts no new ones. awaitTermination
            // blocks this background thread for up to 600 seconds. If that time runs out or the
            // wait is interrupted, execution still reaches onPostExecute with whatever the lists
            // hold.
            fragment.executor.shutdown();
            fragment.executor.awaitTermination(600, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void speeds) {
        super.onPostExecute(speeds);

        // Same -1 test as in doInBackground: one run gets a three-scale chart, and a comparison
        // gets a seven-scale chart with runs A and B overlaid.
        if (fragment.compareRunId == -1) {

            // The second XYSeries argument is the Y scale number, so speed, lateral G and
            // longitudinal G each get their own axis (0, 1, 2).
            XYSeries speedSeries = new XYSeries("Speed", 0);
            XYSeries accelSeries = new XYSeries("Lateral G", 1);
            XYSeries accelLSeries = new XYSeries("Longitudinal G", 2);


            // Each speed timestamp is turned into an index into runTimes, and runDistances at that
            // index becomes the X value. For example, a sample whose time matches runTimes[40] is
            // drawn at runDistances[40].
            for(int i = 0; i < speedTimestampsA.size(); i++){
                int index = fragment.indexOfTime(fragment.runTimes, speedTimestampsA.get(i));
                speedSeries.add((float) fragment.runDistances.get(index), speedValuesA.get(i));

            }

            // Lateral and longitudinal G share one timestamp list, so one distance lookup places
            // both points.
            for (int i = 0; i < lateralGTimestamps.size(); i++) {
                int index = fragment.indexOfTime(fragment.runTimes, lateralGTimestamps.get(i));
                double distance = (float) fragment.runDistances.get(index);
                accelSeries.add(distance, lateralGValuesAtTimestamps.get(i));
                accelLSeries.add(distance, longitudinalGValuesAtTimestamps.get(i));
            }

            // Dataset and renderer are kept on the fragment. Series slots 0 to 2 must match
            // renderer slots 0 to 2; slot 3 is filled with the cursor series later, once the
            // renderer exists.
            fragment.accelChartData = new XYMultipleSeriesDataset();


            fragment.accelChartData.addSeries(0, speedSeries);
            fragment.accelChartData.addSeries(1, accelSeries);
            fragment.accelChartData.addSeries(2, accelLSeries);


            XYSeriesRenderer speed = new XYSeriesRenderer();
            XYSeriesRenderer lateralG = new XYSeriesRenderer();
            XYSeriesRenderer longitudinalG = new XYSeriesRenderer();
            XYSeriesRenderer cursorSeries = new XYSeriesRenderer();

            // The cursor renderer is styled by the fragment's line style. The three data renderers
            // are styled with graph colors 1 to 3 and tied to the readout views that show their
            // values.
            fragment.styleLineSeries(cursorSeries);

            fragment.styleCompareSeries(speed, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_1), BasicStroke.SOLID, fragment.runAData1View);
            fragment.styleCompareSeries(lateralG, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_2), BasicStroke.SOLID, fragment.runAData2View);
            fragment.styleCompareSeries(longitudinalG, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_3), BasicStroke.SOLID, fragment.runAData3View);


            // The argument is the number of Y scales: three data scales plus one for the cursor
            // series.
            fragment.accelDataSet = new XYMultipleSeriesRenderer(4);

            fragment.accelDataSet.addSeriesRenderer(0, speed);
            fragment.accelDataSet.addSeriesRenderer(1, lateralG);
            fragment.accelDataSet.addSeriesRenderer(2, longitudinalG);
            fragment.accelDataSet.addSeriesRenderer(3, cursorSeries);


            fragment.accelDataSet.setXTitle(fragment.distanceLabel);
            fragment.accelDataSet.setXLabelsAlign(Paint.Align.LEFT);
            fragment.accelDataSet.setXAxisMin(0.0);

            // The initial visible X range runs from 0 to sampleScale times distanceFactor, not the
            // whole run.
            fragment.accelDataSet.setXAxisMax(fragment.sampleScale * fragment.distanceFactor);
            fragment.accelDataSet.setAxisTitleTextSize(10.0F);

            fragment.accelDataSet.setYTitle(fragment.getString(R.string.graph_label_speed) + " (" + fragment.unitPreferences.getSpeedSuffix() + ")", 0);
            fragment.accelDataSet.setYLabels(fragment.maxLabelCount);
            // The axis title size is a single setting, so this 30 replaces the 10 set just above.
            fragment.accelDataSet.setAxisTitleTextSize(30.0F);
            // The speed axis runs from 0 to the largest speed sample. Collections.max needs
            // speedValuesA to be non-empty here.
            fragment.accelDataSet.setYAxisMax(Collections.max(speedValuesA), 0);
            fragment.accelDataSet.setYAxisMin(0.0, 0);
            fragment.accelDataSet.setYLabelsAlign(Paint.Align.RIGHT, 0);
            fragment.accelDataSet.setYAxisAlign(Paint.Align.LEFT, 0);


            // The G axes are made symmetric around zero using the largest absolute extreme of both
            // G lists. For example, lateral -0.8..0.6 and longitudinal -1.1..0.4 give 0.4, 1.1,
            // 0.6 and 0.8, so both axes span -1.1..1.1.
            ArrayList<Double> vals = new ArrayList<>();
            vals.add(Math.abs(Collections.max(longitudinalGValuesAtTimestamps)));
            vals.add(Math.abs(Collections.min(longitudinalGValuesAtTimestamps)));
            vals.add(Math.abs(Collections.max(lateralGValuesAtTimestamps)));
            vals.add(Math.abs(Collections.min(lateralGValuesAtTimestamps)));


            double maxVal = Collections.max(vals);

            fragment.accelDataSet.setYTitle(fragment.getString(R.string.graph_label_acceleration), 1);
            fragment.accelDataSet.setYLabels(fragment.maxLabelCount);
            fragment.accelDataSet.setAxisTitleTextSize(30.0F);
            fragment.accelDataSet.setYAxisMax(maxVal, 1);
            fragment.accelDataSet.setYAxisMin(-1 * maxVal, 1);
            fragment.accelDataSet.setYLabelsAlign(Paint.Align.LEFT, 1);
            fragment.accelDataSet.setYAxisAlign(Paint.Align.RIGHT, 1);


            // Scale 2 copies scale 1's range so both G lines share one visual scale. Its title is
            // blank and its labels use color 0, which is fully transparent in ARGB, so only one G
            // axis shows.
            fragment.accelDataSet.setYTitle("", 2);
            fragment.accelDataSet.setYLabels(fragment.maxLabelCount);
            fragment.accelDataSet.setYAxisMax(maxVal, 2);
            fragment.accelDataSet.setYAxisMin(-1 * maxVal, 2);
            fragment.accelDataSet.setXLabelsColor(Color.WHITE);
            fragment.accelDataSet.setYLabelsColor(2, 0);
            fragment.accelDataSet.setYAxisAlign(Paint.Align.CENTER, 2);

            // createCursorSeries receives the renderer and scale 3, so it has to run after the
            // renderer has its slots and ranges.
            fragment.accelChartData.addSeries(3, fragment.createCursorSeries(fragment.accelDataSet, 3));
            // Alpha 0 makes the chart margins transparent.
            fragment.accelDataSet.setMarginsColor(Color.argb(0, 255, 0, 0));


            fragment.styleGraph(fragment.accelDataSet);

            // The chart view is created only after every renderer setting is in place.
            fragment.accelChart = ChartFactory.getLineChartView(fragment.getActivity(), fragment.accelChartData, fragment.accelDataSet);

            // The readouts start at the fragment's currentPosition, divided by 100000 and looked
            // up in each timestamp list. Both G readouts use the lateral timestamp index.
            int index = fragment.indexOfTime(speedTimestampsA, fragment.currentPosition / 100000);
            double speedValue = speedValuesA.get(index);
            fragment.runAData1View.setText(DisplayFormatter.formatSpeed(speedValue, fragment.unitPreferences.isImperial()));

            fragment.runAData2View.setText(String.valueOf(lateralGValuesA.get(fragment.indexOfTime(lateralGTimestamps, fragment.currentPosition / 100000)) + " G"));
            fragment.runAData3View.setText(String.valueOf(longitudinalGValuesA.get(fragment.indexOfTime(lateralGTimestamps, fragment.currentPosition / 100000)) + " G"));

            // The pan listener gets the renderer's default Y maximum and the run's last distance,
            // which is the end of the X data.
            double startSample = fragment.accelDataSet.getYAxisMax();
            float start = (float) fragment.runDistances.get(fragment.runDistances.size() - 1);

            fragment.accelChart.addPanListener(new AccelGraphSeekUpdater(this, start, startSample));
            // GraphTouchListener is an inner class of the fragment, so it is created through the
            // fragment instance.
            fragment.accelChart.setOnTouchListener(fragment.new GraphTouchListener(fragment.accelChart));


            fragment.mChart.addView(fragment.accelChart);
        } else {

            // Six data series on scales 0 to 5: A and B for speed, lateral G and longitudinal G,
            // in that order.
            XYSeries speedASeries = new XYSeries("Speed A", 0);
            XYSeries speedBSeries = new XYSeries("Speed B", 1);
            XYSeries latASeries = new XYSeries("Lateral G A", 2);
            XYSeries latBSeries = new XYSeries("Lateral G B", 3);
            XYSeries longASeries = new XYSeries("Longitudinal G A", 4);
            XYSeries longBSeries = new XYSeries("Longitudinal G B", 5);

            // lastRpmIndex starts at -1 and is set to the runTimes index of the first speed sample
            // inside the offset window. That index becomes the zero point for speed X values.
            fragment.lastRpmIndex = -1;
            // Distance tables for run A are generated on demand when the fragment does not have
            // them yet.
            if (!fragment.hasRunDistanceData) {
                fragment.generateRunTimeDistance();
            }

            for (int i = 0; i < speedTimestampsA.size(); i++) {

                // Only samples between runTimeOffset and runEndOffset (inclusive) are plotted, and
                // the loop stops adding points once the task is cancelled.
                if (speedTimestampsA.get(i) >= fragment.runTimeOffset && speedTimestampsA.get(i) <= fragment.runEndOffset && !isCancelled()) {

                    int index = fragment.indexOfTime(fragment.runTimes, speedTimestampsA.get(i));

                    if (fragment.lastRpmIndex == -1) fragment.lastRpmIndex = index;

                    // X is the distance since the first in-window sample. For example, a window
                    // starting at 1200 with a sample at 1350 gives X = 150. zoomStartX ends up
                    // holding the last such value.
                    fragment.zoomStartX = (float) fragment.runDistances.get(index) - (float) fragment.runDistances.get(fragment.lastRpmIndex);
                    speedASeries.add(fragment.zoomStartX, speedValuesA.get(i));
                }

            }

            // Same relative-distance scheme for run A's G samples, with lastAccelIndex as their
            // own zero point.
            fragment.lastAccelIndex = -1;
            for (int i = 0; i < lateralGTimestamps.size(); i++) {
                if (lateralGTimestamps.get(i) >= fragment.runTimeOffset && lateralGTimestamps.get(i) <= fragment.runEndOffset && !isCancelled()) {
                    int index = fragment.indexOfTime(fragment.runTimes, lateralGTimestamps.get(i));

                    if (fragment.lastAccelIndex == -1) fragment.lastAccelIndex = index;
                    double distance = (float) fragment.runDistances.get(index) - (float) fragment.runDistances.get(fragment.lastAccelIndex);
                    latASeries.add(distance, lateralGValuesAtTimestamps.get(i));
                    longASeries.add(distance, longitudinalGValuesAtTimestamps.get(i));
                }
            }


            // Run B uses compareTimes, compareDistances and the compare offsets, with
            // lastThrottleIndex and lastLatIndex as its zero points. This lines up both runs from
            // the start of their windows.
            fragment.lastThrottleIndex = -1;
            if (!fragment.hasCompareDistanceData && fragment.compareRunId != -1) {
                fragment.generateCompareTimeDistance();
            }

            for (int i = 0; i < speedTimestampsB.size(); i++) {
                if (speedTimestampsB.get(i) >= fragment.compareTimeOffset && speedTimestampsB.get(i) <= fragment.compareEndOffset && !isCancelled()) {

                    // zoomEndX ends up holding run B's last relative speed distance.
                    int index = fragment.indexOfTime(fragment.compareTimes, speedTimestampsB.get(i));

                    if (fragment.lastThrottleIndex == -1) fragment.lastThrottleIndex = index;
                    fragment.zoomEndX = (float) fragment.compareDistances.get(index) - (float) fragment.compareDistances.get(fragment.lastThrottleIndex);
                    speedBSeries.add(fragment.zoomEndX, speedValuesB.get(i));
                }
            }

            fragment.lastLatIndex = -1;
            for (int i = 0; i < gTimestampsB.size(); i++) {
                if (gTimestampsB.get(i) >= fragment.compareTimeOffset && gTimestampsB.get(i) <= fragment.compareEndOffset && !isCancelled()) {
                    int index = fragment.indexOfTime(fragment.compareTimes, gTimestampsB.get(i));

                    if (fragment.lastLatIndex == -1) fragment.lastLatIndex = index;
                    double distance = (float) fragment.compareDistances.get(index) - (float) fragment.compareDistances.get(fragment.lastLatIndex);
                    latBSeries.add(distance, lateralGValuesBAtTimestamps.get(i));
                    longBSeries.add(distance, longitudinalGValuesBAtTimestamps.get(i));
                }
            }

            XYMultipleSeriesDataset data = new XYMultipleSeriesDataset();

            data.addSeries(0, speedASeries);
            data.addSeries(1, speedBSeries);
            data.addSeries(2, latASeries);
            data.addSeries(3, latBSeries);
            data.addSeries(4, longASeries);
            data.addSeries(5, longBSeries);


            // Each quantity uses the same color for both runs: solid lines for run A and dotted
            // lines for run B, each tied to its own readout view.
            XYSeriesRenderer speedA = new XYSeriesRenderer();
            fragment.styleCompareSeries(speedA, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_1), BasicStroke.SOLID, fragment.runAData1View);
            XYSeriesRenderer speedB = new XYSeriesRenderer();
            fragment.styleCompareSeries(speedB, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_1), BasicStroke.DOTTED, fragment.runBData1View);

            XYSeriesRenderer latA = new XYSeriesRenderer();
            fragment.styleCompareSeries(latA, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_2), BasicStroke.SOLID, fragment.runAData2View);
            XYSeriesRenderer latB = new XYSeriesRenderer();
            fragment.styleCompareSeries(latB, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_2), BasicStroke.DOTTED, fragment.runBData2View);

            XYSeriesRenderer longA = new XYSeriesRenderer();
            fragment.styleCompareSeries(longA, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_3), BasicStroke.SOLID, fragment.runAData3View);
            XYSeriesRenderer longB = new XYSeriesRenderer();
            fragment.styleCompareSeries(longB, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_3), BasicStroke.DOTTED, fragment.runBData3View);


            XYSeriesRenderer cursorSeries = new XYSeriesRenderer();
            fragment.styleLineSeries(cursorSeries);


            // Seven scales: six data series plus the cursor series in slot 6.
            XYMultipleSeriesRenderer graph = new XYMultipleSeriesRenderer(7);

            graph.addSeriesRenderer(0, speedA);
            graph.addSeriesRenderer(1, speedB);
            graph.addSeriesRenderer(2, latA);
            graph.addSeriesRenderer(3, latB);
            graph.addSeriesRenderer(4, longA);
            graph.addSeriesRenderer(5, longB);
            graph.addSeriesRenderer(6, cursorSeries);


            graph.setXTitle(fragment.distanceLabel);
            graph.setXAxisMin(0.0);
            graph.setXAxisMax(fragment.sampleScale * fragment.distanceFactor);
            graph.setAxisTitleTextSize(30.0F);

            // Both speed scales use the larger of the two runs' top speeds, so the A and B curves
            // share one range. Both speed lists must be non-empty.
            double speedMax = Math.max(Collections.max(speedValuesA), Collections.max(speedValuesB));

            graph.setYTitle(fragment.getString(R.string.graph_label_speed) + " (" + fragment.unitPreferences.getSpeedSuffix() + ")", 0);
            graph.setYLabels(fragment.maxLabelCount);
            graph.setAxisTitleTextSize(30.0F);

            graph.setYAxisMax(speedMax, 0);
            graph.setYAxisMin(0.0, 0);
            graph.setYLabelsAlign(Paint.Align.RIGHT, 0);
            graph.setYAxisAlign(Paint.Align.LEFT, 0);

            // Scale 1 keeps the same 0..speedMax range as scale 0 but hides its labels with the
            // transparent color 0.
            graph.setYTitle("", 1);
            graph.setXLabelsColor(Color.WHITE);
            graph.setYLabelsColor(1, 0);
            graph.setYAxisMax(speedMax, 1);
            graph.setYAxisMin(0.0, 1);

            // gMax is the largest absolute G value across both runs and both G lists. All four G
            // axes become symmetric ±gMax, so every G line uses the same scale.
            ArrayList<Double> vals = new ArrayList<>();
            vals.add(Math.abs(Collections.max(longitudinalGValuesAtTimestamps)));
            vals.add(Math.abs(Collections.min(longitudinalGValuesAtTimestamps)));
            vals.add(Math.abs(Collections.max(lateralGValuesAtTimestamps)));
            vals.add(Math.abs(Collections.min(lateralGValuesAtTimestamps)));
            vals.add(Math.abs(Collections.max(longitudinalGValuesBAtTimestamps)));
            vals.add(Math.abs(Collections.min(longitudinalGValuesBAtTimestamps)));
            vals.add(Math.abs(Collections.max(lateralGValuesBAtTimestamps)));
            vals.add(Math.abs(Collections.min(lateralGValuesBAtTimestamps)));

            double gMax = Collections.max(vals);
            graph.setYTitle(fragment.getString(R.string.graph_label_acceleration), 2);
            graph.setYLabels(fragment.maxLabelCount);
            graph.setAxisTitleTextSize(30.0F);
            graph.setYAxisMax(gMax, 2);
            graph.setYAxisMin(-1 * gMax, 2);
            graph.setYLabelsAlign(Paint.Align.LEFT, 2);
            graph.setYAxisAlign(Paint.Align.RIGHT, 2);


            // Scales 3 to 5 copy scale 2's ±gMax range with hidden labels, so only scale 2 shows a
            // G axis.
            graph.setYTitle("", 3);
            graph.setXLabelsColor(Color.WHITE);
            graph.setYLabelsColor(3, 0);

            graph.setYAxisMax(gMax, 3);
            graph.setYAxisMin(-1 * gMax, 3);
            graph.setYTitle("", 4);
            graph.setXLabelsColor(Color.WHITE);
            graph.setYLabelsColor(4, 0);
            graph.setYAxisMax(gMax, 4);
            graph.setYAxisMin(-1 * gMax, 4);
            graph.setYTitle("", 5);
            graph.setXLabelsColor(Color.WHITE);
            graph.setYLabelsColor(5, 0);
            graph.setYAxisMax(gMax, 5);
            graph.setYAxisMin(-1 * gMax, 5);


            // Scale 6 is the cursor's scale. Its labels are transparent and its axis is centered.
            graph.setYTitle("", 6);
            graph.setYLabels(fragment.maxLabelCount);
            graph.setXLabelsColor(Color.WHITE);
            graph.setYLabelsColor(6, 0);
            graph.setYAxisAlign(Paint.Align.CENTER, 6);

            data.addSeries(6, fragment.createCursorSeries(graph, 6));
            graph.setMarginsColor(Color.argb(0, 255, 0, 0));
            fragment.styleGraph(graph);

            GraphicalView chart = ChartFactory.getLineChartView(fragment.getActivity(), data, graph);

            // start is the middle of the visible X range. For example, 0..500 gives 250.
            double start = (graph.getXAxisMin() + graph.getXAxisMax()) / 2.0;


            double rpmVal = 0;
            double throttleValA = 0;
            double loadValA = 0;
            double rpmBVal = 0;
            double throttleValB = 0;
            double loadValB = 0;

            // Values at the middle of the visible range; anything not found stays 0
            try {
                // Each lookup adds back the distance of the window's first sample, turning the
                // relative X midpoint into an absolute distance before finding a sample index.
                // rpmVal and the other five locals hold speed and G readings for runs A and B.
                int index = fragment.indexAtTime(speedTimestampsA, (float) ((float) fragment.runDistances.get(fragment.lastRpmIndex) + start) );
                rpmVal = speedValuesA.get(index);
                throttleValA = lateralGValuesA.get(fragment.indexAtTime(lateralGTimestamps, (float) ((float) fragment.runDistances.get(fragment.lastAccelIndex) + start)));
                loadValA = longitudinalGValuesA.get(fragment.indexAtTime( lateralGTimestamps,  (float) ((float) fragment.runDistances.get(fragment.lastAccelIndex) + start)));


                // Run B uses indexAtCompareDistance with compareDistances and its own zero-point
                // indexes.
                index = fragment.indexAtCompareDistance(speedTimestampsB, (float) ((float) fragment.compareDistances.get(fragment.lastThrottleIndex) + start));
                rpmBVal = speedValuesB.get(index);
                throttleValB = lateralGValuesB.get(fragment.indexAtCompareDistance (gTimestampsB,  (float) (start + fragment.compareDistances.get(fragment.lastLatIndex)) ));
                loadValB = longitudinalGValuesB.get(fragment.indexAtCompareDistance (gTimestampsB,  (float) (start + fragment.compareDistances.get(fragment.lastLatIndex)) ));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The readouts are set even when the lookups failed, in which case they show the zero
            // defaults.
            fragment.runAData1View.setText(DisplayFormatter.formatSpeed(rpmVal, fragment.unitPreferences.isImperial()));
            fragment.runAData2View.setText(String.valueOf(throttleValA + " G"));
            fragment.runAData3View.setText(String.valueOf(loadValA + " G"));

            fragment.runBData1View.setText(DisplayFormatter.formatSpeed(rpmBVal, fragment.unitPreferences.isImperial()));
            fragment.runBData2View.setText(String.valueOf(throttleValB + " G"));
            fragment.runBData3View.setText(String.valueOf(loadValB + " G"));


            // The pan listener receives the renderer's default Y maximum, run A's last distance,
            // the larger of the two lateral-G series maxima, and the chart, dataset and renderer
            // it works on.
            double startSample = graph.getYAxisMax();
            float startSpread = (float) fragment.runDistances.get(fragment.runDistances.size() - 1);
            double min = Math.max(latASeries.getMaxY(), latBSeries.getMaxY());
            chart.addPanListener(new ChartSyncRunnable(this, graph, startSpread, data, startSample, min, chart));
            chart.setOnTouchListener(fragment.new GraphTouchListener(chart));

            fragment.mChart.addView(chart);

        }

        // Loading is cleared after either branch has added its chart.
        fragment.setLoading(false);

    }
}
