/*
 * Lets a seek bar set the width of a start or finish line on the track creation map. Each progress
 * change widens the target line around its current endpoints and keeps the start and finish lines
 * identical when they coincide. In circuit mode it also mirrors the start bar onto the finish bar,
 * then redraws. Releasing the bar restarts the lap calculation.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.os.AsyncTask;
import android.widget.SeekBar;

import com.melbevan.performance.android.experience.util.FinishLine;
import com.melbevan.performance.android.experience.util.TrackGeometry;
import com.google.android.gms.maps.model.LatLng;

import org.apache.commons.math3.geometry.euclidean.twod.Line;
import org.apache.commons.math3.geometry.euclidean.twod.Segment;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

class RouteSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private Line curve;
    final TrackCreationFragment owner;
    final FinishLine target;

    RouteSeekBarListener(TrackCreationFragment owner, FinishLine target) {
        this.owner = owner;
        this.target = target;
        // One Line is reused and reset to the target's endpoints on every change, so its initial
        // points never reach widenLine.
        curve = new Line(new Vector2D(0.0, 0.0), new Vector2D(1.0, 1.0), 1e-7);
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Nothing happens until the target line has both endpoints.
        if (target != null && target.start != null && target.finish != null) {
            // Points map longitude to x and latitude to y, and LatLng(y, x) converts them back.
            Vector2D start = new Vector2D(target.start.longitude, target.start.latitude);
            Vector2D finish = new Vector2D(target.finish.longitude, target.finish.latitude);
            curve.reset(start, finish);
            Segment adjusted
                    = TrackGeometry.widenLine(new Segment(start, finish, curve), 3 + progress);
            // This is sampled before the endpoints are replaced, because afterwards the target
            // would no longer match the other line.
            boolean startEqualsFinish = owner.startEqualsFinish();
            target.start = new LatLng(adjusted.getStart().getY(), adjusted.getStart().getX());
            target.finish = new LatLng(adjusted.getEnd().getY(), adjusted.getEnd().getX());
            if (startEqualsFinish) {
                owner.startLine.copyFrom(target);
                owner.finishLine.copyFrom(target);
            }
            // Only user drags of the start bar are mirrored. setProgress reports fromUser false,
            // so the finish bar's own listener does not mirror back.
            if (owner.circuitMode && fromUser) {
                if (target == owner.startLine) {
                    owner.finishSeekBar.setProgress(progress);
                }
            }
            owner.lengthValid = false;
            owner.refreshLines();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // An unfinished calculation is cancelled and a new task is built, because an AsyncTask
        // instance can execute only once.
        if (owner.lapTask.getStatus() != AsyncTask.Status.FINISHED) {
            owner.lapTask.cancel(true);
        }
        owner.lapTask = owner.new LapCalculationTask();
        owner.lapTask.execute(owner.runId);
    }
}
