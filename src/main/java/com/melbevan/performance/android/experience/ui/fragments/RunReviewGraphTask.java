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

import e.a.b.c_2;
import e.a.b.d_2;
import e.a.c.a_2;
import e.a.c.e_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Builds the run review chart: samples are loaded on a worker pool, then drawn on the UI thread.
 * Lists named A are read against runTimes and runDistances, and lists named B against compareTimes
 * and compareDistances.
 */
class RunReviewGraphTask extends AsyncTask<Void, Void, Void> {

    /**
     * The loaders started in doInBackground fill these lists. onPostExecute reads them once the
     * pool has terminated or the wait has timed out.
     */
    ArrayList<Double> lateralGValuesA = new ArrayList<>();
    ArrayList<Double> longitudinalGValuesA = new ArrayList<>();
    ArrayList<Long> lateralGTimestamps = new ArrayList<>();

    ArrayList<Double> speedValuesA = new ArrayList<>();
    ArrayList<Long> speedTimestampsA = new ArrayList<>();

    /**
     * Indexed in step with lateralGTimestamps: entry i of each belongs to the same sample, so each
     * must be at least as long as that timestamp list.
     */
    ArrayList<Double> lateralGValuesAtTimestamps = new ArrayList<>();
    ArrayList<Double> longitudinalGValuesAtTimestamps = new ArrayList<>();


    ArrayList<Double> speedValuesB = new ArrayList<>();
    ArrayList<Long> speedTimestampsB = new ArrayList<>();

    ArrayList<Double> lateralGValuesB = new ArrayList<>();
    ArrayList<Double> longitudinalGValuesB = new ArrayList<>();
    ArrayList<Long> gTimestampsB = new ArrayList<>();

    /**
     * Indexed in step with gTimestampsB, as the A lists are with lateralGTimestamps.
     */
    ArrayList<Double> lateralGValuesBAtTimestamps = new ArrayList<>();
    ArrayList<Double> longitudinalGValuesBAtTimestamps = new ArrayList<>();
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

        // The timestamp of the run's first accelerometer record is read once and passed to both
        // run A loaders. The cursor is closed before its adapter.
        DbAdapter<AccelerometerDataDao, Record> accelerometerDao = new AccelerometerDataDao(fragment.getActivity());
        accelerometerDao.hasTimestamp();
        Cursor acursor = accelerometerDao.queryFirst(fragment.runId);
        long startATime = AccelerometerDataDao.fromCursor(acursor).getTimestamp();
        acursor.close();
        accelerometerDao.getLevel();

        LoadSeriesDataTask loadSpeedA = new LoadSeriesDataTask(this, startATime);
        LoadRouteDataTask loadLateralGA = new LoadRouteDataTask(this, startATime);

        // A fixed pool of four gives every loader its own thread, so the two or four loaders run
        // at the same time.
        fragment.executor = Executors.newFixedThreadPool(4);
        fragment.executor.execute(loadSpeedA);
        fragment.executor.execute(loadLateralGA);


        // -1 means there is no comparison run. In that case no B loader runs and the B lists stay
        // empty.
        if (fragment.compareRunId != -1) {
            DbAdapter<AccelerometerDataDao, Record> accelerometerBDao = new AccelerometerDataDao(fragment.getActivity());
            accelerometerBDao.hasTimestamp();
            Cursor bcursor = accelerometerBDao.queryFirst(fragment.compareRunId);
            long startBTime = AccelerometerDataDao.fromCursor(bcursor).getTimestamp();
            bcursor.close();
            accelerometerBDao.getLevel();

            LoadChartDataRunnable loadSpeedB = new LoadChartDataRunnable(this, startBTime);
            RunGraphLoader loadLateralGB = new RunGraphLoader(this, startBTime);

            fragment.executor.execute(loadSpeedB);
            fragment.executor.execute(loadLateralGB);
        }

        // Wait for all loaders to fill the lists before drawing
        try {
            // shutdown lets queued loaders finish but accepts no new ones. awaitTermination then
            // blocks this worker thread for up to 600 s. On a timeout or an interrupt,
            // onPostExecute still runs and reads whatever the loaders have added so far.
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

        // Single run: x positions are absolute runDistances values, not offsets from a window
        // start.
        if (fragment.compareRunId == -1) {

            d_2 speedSeries = new d_2("Speed", 0);
            d_2 accelSeries = new d_2("Lateral G", 1);
            d_2 accelLSeries = new d_2("Longitudinal G", 2);


            for(int i = 0; i < speedTimestampsA.size(); i++){
                // The index found in runTimes is used in runDistances, so those two lists must be
                // parallel.
                int index = fragment.indexOfTime(fragment.runTimes, speedTimestampsA.get(i));
                speedSeries.a((float) fragment.runDistances.get(index), speedValuesA.get(i));

            }

            // One distance per G timestamp feeds both the lateral and the longitudinal series, so
            // they share x positions.
            for (int i = 0; i < lateralGTimestamps.size(); i++) {
                int index = fragment.indexOfTime(fragment.runTimes, lateralGTimestamps.get(i));
                double distance = (float) fragment.runDistances.get(index);
                accelSeries.a(distance, lateralGValuesAtTimestamps.get(i));
                accelLSeries.a(distance, longitudinalGValuesAtTimestamps.get(i));
            }

            fragment.accelChartData = new c_2();


            fragment.accelChartData.a(0, speedSeries);
            fragment.accelChartData.a(1, accelSeries);
            fragment.accelChartData.a(2, accelLSeries);


            e_2 speed = new e_2();
            e_2 lateralG = new e_2();
            e_2 longitudinalG = new e_2();
            e_2 cursorSeries = new e_2();

            fragment.styleLineSeries(cursorSeries);

            fragment.styleCompareSeries(speed, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_1), a_2.a, fragment.runAData1View);
            fragment.styleCompareSeries(lateralG, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_2), a_2.a, fragment.runAData2View);
            fragment.styleCompareSeries(longitudinalG, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_3), a_2.a, fragment.runAData3View);


            // Slots 0 to 3 here line up with indices 0 to 3 of accelChartData. Slot 3 is the
            // cursor series.
            fragment.accelDataSet = new e.a.c.d_2(4);

            fragment.accelDataSet.a(0, speed);
            fragment.accelDataSet.a(1, lateralG);
            fragment.accelDataSet.a(2, longitudinalG);
            fragment.accelDataSet.a(3, cursorSeries);


            fragment.accelDataSet.a(fragment.distanceLabel);
            fragment.accelDataSet.a(Paint.Align.LEFT);
            fragment.accelDataSet.b(0.0);

            fragment.accelDataSet.a(fragment.sampleScale * fragment.distanceFactor);
            fragment.accelDataSet.a(10.0F);

            fragment.accelDataSet.a(fragment.getString(R.string.graph_label_speed) + " (" + fragment.unitPreferences.getSpeedSuffix() + ")", 0);
            fragment.accelDataSet.x(fragment.maxLabelCount);
            fragment.accelDataSet.a(30.0F);
            // Collections.max throws NoSuchElementException on an empty list, so speedValuesA must
            // hold at least one sample here. The same holds for the G lists below.
            fragment.accelDataSet.c(Collections.max(speedValuesA), 0);
            fragment.accelDataSet.d(0.0, 0);
            fragment.accelDataSet.b(Paint.Align.RIGHT, 0);
            fragment.accelDataSet.a(Paint.Align.LEFT, 0);


            // maxVal is the largest magnitude across both G lists. For example, lateral -1.2..0.8
            // and longitudinal -0.5..0.9 give 1.2, so 1.2 and -1.2 are passed as the bounds.
            ArrayList<Double> vals = new ArrayList<>();
            vals.add(Math.abs(Collections.max(longitudinalGValuesAtTimestamps)));
            vals.add(Math.abs(Collections.min(longitudinalGValuesAtTimestamps)));
            vals.add(Math.abs(Collections.max(lateralGValuesAtTimestamps)));
            vals.add(Math.abs(Collections.min(lateralGValuesAtTimestamps)));


            double maxVal = Collections.max(vals);

            fragment.accelDataSet.a(fragment.getString(R.string.graph_label_acceleration), 1);
            fragment.accelDataSet.x(fragment.maxLabelCount);
            fragment.accelDataSet.a(30.0F);
            fragment.accelDataSet.c(maxVal, 1);
            fragment.accelDataSet.d(-1 * maxVal, 1);
            fragment.accelDataSet.b(Paint.Align.LEFT, 1);
            fragment.accelDataSet.a(Paint.Align.RIGHT, 1);


            fragment.accelDataSet.a("", 2);
            fragment.accelDataSet.x(fragment.maxLabelCount);
            fragment.accelDataSet.c(maxVal, 2);
            fragment.accelDataSet.d(-1 * maxVal, 2);
            fragment.accelDataSet.c(Color.WHITE);
            fragment.accelDataSet.a(2, 0);
            fragment.accelDataSet.a(Paint.Align.CENTER, 2);

            // createCursorSeries receives the dataset, so it is called after the settings above.
            fragment.accelChartData.a(3, fragment.createCursorSeries(fragment.accelDataSet, 3));
            fragment.accelDataSet.w(Color.argb(0, 255, 0, 0));


            fragment.styleGraph(fragment.accelDataSet);

            fragment.accelChart = e.a.a_2.a(fragment.getActivity(), fragment.accelChartData, fragment.accelDataSet);

            int index = fragment.indexOfTime(speedTimestampsA, fragment.currentPosition / 100000);
            double speedValue = speedValuesA.get(index);
            fragment.runAData1View.setText(DisplayFormatter.formatSpeed(speedValue, fragment.unitPreferences.isImperial()));

            // One index into lateralGTimestamps selects both the lateral and the longitudinal
            // value, so lateralGValuesA and longitudinalGValuesA must stay parallel to it.
            fragment.runAData2View.setText(String.valueOf(lateralGValuesA.get(fragment.indexOfTime(lateralGTimestamps, fragment.currentPosition / 100000)) + " G"));
            fragment.runAData3View.setText(String.valueOf(longitudinalGValuesA.get(fragment.indexOfTime(lateralGTimestamps, fragment.currentPosition / 100000)) + " G"));

            double startSample = fragment.accelDataSet.ea();
            // The last runDistances entry is handed to the zoom listener, so runDistances must not
            // be empty.
            float start = (float) fragment.runDistances.get(fragment.runDistances.size() - 1);

            fragment.accelChart.a(new GraphSeekUpdater2(this, start, startSample));
            fragment.accelChart.setOnTouchListener(fragment.new GraphTouchListener(fragment.accelChart));


            fragment.mChart.addView(fragment.accelChart);
        } else {

            d_2 speedASeries = new d_2("Speed A", 0);
            d_2 speedBSeries = new d_2("Speed B", 1);
            d_2 latASeries = new d_2("Lateral G A", 2);
            d_2 latBSeries = new d_2("Lateral G B", 3);
            d_2 longASeries = new d_2("Longitudinal G A", 4);
            d_2 longBSeries = new d_2("Longitudinal G B", 5);

            // Compare mode: each x is the distance since that series' first sample inside its time
            // window, so both runs start at 0. For example, a first in-window distance of 350.0
            // puts a later sample at 420.5 on x 70.5.
            fragment.lastRpmIndex = -1;
            // This must run before the loops below, which read runTimes and runDistances.
            if (!fragment.hasRunDistanceData) {
                fragment.generateRunTimeDistance();
            }

            for (int i = 0; i < speedTimestampsA.size(); i++) {

                // The window bounds are inclusive. Once the task is cancelled no further points
                // are added, although the loop still walks the whole list.
                if (speedTimestampsA.get(i) >= fragment.runTimeOffset && speedTimestampsA.get(i) <= fragment.runEndOffset && !isCancelled()) {

                    int index = fragment.indexOfTime(fragment.runTimes, speedTimestampsA.get(i));

                    // Only the first in-window sample sets this. It stays the zero point for the
                    // rest of the loop, while zoomStartX ends up holding the last sample's offset.
                    if (fragment.lastRpmIndex == -1) fragment.lastRpmIndex = index;

                    fragment.zoomStartX = (float) fragment.runDistances.get(index) - (float) fragment.runDistances.get(fragment.lastRpmIndex);
                    speedASeries.a(fragment.zoomStartX, speedValuesA.get(i));
                }

            }

            fragment.lastAccelIndex = -1;
            for (int i = 0; i < lateralGTimestamps.size(); i++) {
                if (lateralGTimestamps.get(i) >= fragment.runTimeOffset && lateralGTimestamps.get(i) <= fragment.runEndOffset && !isCancelled()) {
                    int index = fragment.indexOfTime(fragment.runTimes, lateralGTimestamps.get(i));

                    if (fragment.lastAccelIndex == -1) fragment.lastAccelIndex = index;
                    double distance = (float) fragment.runDistances.get(index) - (float) fragment.runDistances.get(fragment.lastAccelIndex);
                    latASeries.a(distance, lateralGValuesAtTimestamps.get(i));
                    longASeries.a(distance, longitudinalGValuesAtTimestamps.get(i));
                }
            }


            // The same windowing and zero point apply to the comparison run, using its own
            // offsets, times and distances.
            fragment.lastThrottleIndex = -1;
            if (!fragment.hasCompareDistanceData && fragment.compareRunId != -1) {
                fragment.generateCompareTimeDistance();
            }

            for (int i = 0; i < speedTimestampsB.size(); i++) {
                if (speedTimestampsB.get(i) >= fragment.compareTimeOffset && speedTimestampsB.get(i) <= fragment.compareEndOffset && !isCancelled()) {

                    int index = fragment.indexOfTime(fragment.compareTimes, speedTimestampsB.get(i));

                    if (fragment.lastThrottleIndex == -1) fragment.lastThrottleIndex = index;
                    fragment.zoomEndX = (float) fragment.compareDistances.get(index) - (float) fragment.compareDistances.get(fragment.lastThrottleIndex);
                    speedBSeries.a(fragment.zoomEndX, speedValuesB.get(i));
                }
            }

            fragment.lastLatIndex = -1;
            for (int i = 0; i < gTimestampsB.size(); i++) {
                if (gTimestampsB.get(i) >= fragment.compareTimeOffset && gTimestampsB.get(i) <= fragment.compareEndOffset && !isCancelled()) {
                    int index = fragment.indexOfTime(fragment.compareTimes, gTimestampsB.get(i));

                    if (fragment.lastLatIndex == -1) fragment.lastLatIndex = index;
                    double distance = (float) fragment.compareDistances.get(index) - (float) fragment.compareDistances.get(fragment.lastLatIndex);
                    latBSeries.a(distance, lateralGValuesBAtTimestamps.get(i));
                    longBSeries.a(distance, longitudinalGValuesBAtTimestamps.get(i));
                }
            }

            c_2 data = new c_2();

            data.a(0, speedASeries);
            data.a(1, speedBSeries);
            data.a(2, latASeries);
            data.a(3, latBSeries);
            data.a(4, longASeries);
            data.a(5, longBSeries);


            e_2 speedA = new e_2();
            fragment.styleCompareSeries(speedA, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_1), a_2.a, fragment.runAData1View);
            e_2 speedB = new e_2();
            fragment.styleCompareSeries(speedB, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_1), a_2.c, fragment.runBData1View);

            e_2 latA = new e_2();
            fragment.styleCompareSeries(latA, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_2), a_2.a, fragment.runAData2View);
            e_2 latB = new e_2();
            fragment.styleCompareSeries(latB, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_2), a_2.c, fragment.runBData2View);

            e_2 longA = new e_2();
            fragment.styleCompareSeries(longA, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_3), a_2.a, fragment.runAData3View);
            e_2 longB = new e_2();
            fragment.styleCompareSeries(longB, ContextCompat.getColor(fragment.getContext(), R.color.graph_color_3), a_2.c, fragment.runBData3View);


            e_2 cursorSeries = new e_2();
            fragment.styleLineSeries(cursorSeries);


            // Slots 0 to 5 hold the six series in the same order as data, and slot 6 holds the
            // cursor series.
            e.a.c.d_2 graph = new e.a.c.d_2(7);

            graph.a(0, speedA);
            graph.a(1, speedB);
            graph.a(2, latA);
            graph.a(3, latB);
            graph.a(4, longA);
            graph.a(5, longB);
            graph.a(6, cursorSeries);


            graph.a(fragment.distanceLabel);
            graph.b(0.0);
            graph.a(fragment.sampleScale * fragment.distanceFactor);
            graph.a(30.0F);

            // Both speed lists must be non-empty here, so the comparison loaders must have
            // returned data.
            double speedMax = Math.max(Collections.max(speedValuesA), Collections.max(speedValuesB));

            graph.a(fragment.getString(R.string.graph_label_speed) + " (" + fragment.unitPreferences.getSpeedSuffix() + ")", 0);
            graph.x(fragment.maxLabelCount);
            graph.a(30.0F);

            graph.c(speedMax, 0);
            graph.d(0.0, 0);
            graph.b(Paint.Align.RIGHT, 0);
            graph.a(Paint.Align.LEFT, 0);

            graph.a("", 1);
            graph.c(Color.WHITE);
            graph.a(1, 0);
            graph.c(speedMax, 1);
            graph.d(0.0, 1);

            // gMax spans all eight G lists, and each of them must be non-empty. Every G slot gets
            // the same symmetric bounds, so both runs share one scale.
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
            graph.a(fragment.getString(R.string.graph_label_acceleration), 2);
            graph.x(fragment.maxLabelCount);
            graph.a(30.0F);
            graph.c(gMax, 2);
            graph.d(-1 * gMax, 2);
            graph.b(Paint.Align.LEFT, 2);
            graph.a(Paint.Align.RIGHT, 2);


            graph.a("", 3);
            graph.c(Color.WHITE);
            graph.a(3, 0);

            graph.c(gMax, 3);
            graph.d(-1 * gMax, 3);
            graph.a("", 4);
            graph.c(Color.WHITE);
            graph.a(4, 0);
            graph.c(gMax, 4);
            graph.d(-1 * gMax, 4);
            graph.a("", 5);
            graph.c(Color.WHITE);
            graph.a(5, 0);
            graph.c(gMax, 5);
            graph.d(-1 * gMax, 5);


            graph.a("", 6);
            graph.x(fragment.maxLabelCount);
            graph.c(Color.WHITE);
            graph.a(6, 0);
            graph.a(Paint.Align.CENTER, 6);

            data.a(6, fragment.createCursorSeries(graph, 6));
            graph.w(Color.argb(0, 255, 0, 0));
            fragment.styleGraph(graph);

            e.a.c_2 chart = e.a.a_2.a(fragment.getActivity(), data, graph);

            double start = (graph.U() + graph.V()) / 2.0;


            double rpmVal = 0;
            double throttleValA = 0;
            double loadValA = 0;
            double rpmBVal = 0;
            double throttleValB = 0;
            double loadValB = 0;

            // Values at the middle of the visible range; anything not found stays 0
            try {
                // Adding start to the zero-point distance turns the relative x back into an
                // absolute distance. If no sample fell inside the window, the saved index is still
                // -1 and get(-1) throws. Because one try covers all six lookups, a failure on run
                // A also leaves every B value at 0. The distance elements must be Float for these
                // casts.
                int index = fragment.indexAtTime(speedTimestampsA, (float) ((float) (Float) fragment.runDistances.get(fragment.lastRpmIndex) + start) );
                rpmVal = speedValuesA.get(index);
                throttleValA = lateralGValuesA.get(fragment.indexAtTime(lateralGTimestamps, (float) ((float) (Float) fragment.runDistances.get(fragment.lastAccelIndex) + start)));
                loadValA = longitudinalGValuesA.get(fragment.indexAtTime( lateralGTimestamps,  (float) ((float) (Float) fragment.runDistances.get(fragment.lastAccelIndex) + start)));


                index = fragment.indexAtCompareDistance(speedTimestampsB, (float) ((float) (Float) fragment.compareDistances.get(fragment.lastThrottleIndex) + start));
                rpmBVal = speedValuesB.get(index);
                throttleValB = lateralGValuesB.get(fragment.indexAtCompareDistance (gTimestampsB,  (float) (start + (Float) fragment.compareDistances.get(fragment.lastLatIndex)) ));
                loadValB = longitudinalGValuesB.get(fragment.indexAtCompareDistance (gTimestampsB,  (float) (start + (Float) fragment.compareDistances.get(fragment.lastLatIndex)) ));
            } catch (Exception e) {
                e.printStackTrace();
            }
            fragment.runAData1View.setText(DisplayFormatter.formatSpeed(rpmVal, fragment.unitPreferences.isImperial()));
            fragment.runAData2View.setText(String.valueOf(throttleValA + " G"));
            fragment.runAData3View.setText(String.valueOf(loadValA + " G"));

            fragment.runBData1View.setText(DisplayFormatter.formatSpeed(rpmBVal, fragment.unitPreferences.isImperial()));
            fragment.runBData2View.setText(String.valueOf(throttleValB + " G"));
            fragment.runBData3View.setText(String.valueOf(loadValB + " G"));


            // startSpread comes from run A's last distance even in compare mode.
            double startSample = graph.ea();
            float startSpread = (float) fragment.runDistances.get(fragment.runDistances.size() - 1);
            double min = Math.max(latASeries.c(), latBSeries.c());
            chart.a(new ChartSyncRunnable(this, graph, startSpread, data, startSample, min, chart));
            chart.setOnTouchListener(fragment.new GraphTouchListener(chart));

            fragment.mChart.addView(chart);

        }

        fragment.setLoading(false);

    }
}
