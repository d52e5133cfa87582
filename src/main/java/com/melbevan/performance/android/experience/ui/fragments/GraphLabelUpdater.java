/*
 * On each pan of the chart, takes the midpoint of the visible X range and clamps it to 0..limit.
 * It stores a matching time in the owner's fragment and writes throttle, brake and steering
 * readings for two runs into that fragment's text views. It then swaps the dataset's last series
 * for a vertical line at that X and recomputes the pan limits. The renderer, dataset and view are
 * shared with the chart, and the other state is read through owner.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import com.melbevan.performance.android.experience.R;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.tools.PanListener;

// Callback that refreshes the run review graph's value labels and cursor line
class GraphLabelUpdater implements PanListener
{
  final GraphDataTask owner;
  final XYMultipleSeriesRenderer scroller;
  /**
   * Highest X the cursor may take; pos is clamped to it and the pan limit is mirrored about it.
   */
  final float limit;
  final XYMultipleSeriesDataset counter;
  /**
   * Top Y of the marker line, whose bottom is 0.
   */
  final double baseY;
  final double anchor;
  final GraphicalView completion;

  GraphLabelUpdater(GraphDataTask _owner, XYMultipleSeriesRenderer _scroller, float _limit, XYMultipleSeriesDataset _counter, double _baseY, double _anchor, GraphicalView _completion)
  {
    owner = _owner;
    scroller = _scroller;
    limit = _limit;
    counter = _counter;
    baseY = _baseY;
    anchor = _anchor;
    completion = _completion;
  }
  
  @Override
  public void panApplied()
  {
    // While the loading flag is set, labels and marker keep their previous state.
    if (owner.fragment.loadingVisible)
      return;
    // position at the centre of the visible range
    double pos = (scroller.getXAxisMin() + scroller.getXAxisMax()) / 2;
    // Uses pos before clamping: the run time at the distance index for pos plus runDistanceOffset,
    // scaled by 100000, minus runElapsed.
    owner.fragment.currentPosition = owner.fragment.runTimes.get(owner.fragment.indexOfDistance(owner.fragment.runDistances, (float)pos + owner.fragment.runDistanceOffset)) * 100000L;
    owner.fragment.currentPosition -= owner.fragment.runElapsed;
    // keep the position inside the data range
    if (pos < 0)
    {
      // Centres the range on 0: a minimum of -3 gives a maximum of 3.
      scroller.setXAxisMax(-scroller.getXAxisMin());
      pos = 0;
    }
    if (pos > limit)
    {
      pos = limit;
      // Sets the minimum to 2*limit minus the maximum, centring the range on limit: limit 10 and
      // maximum 14 give 6.
      scroller.setXAxisMin(pos - scroller.getXAxisMax() + pos);
    }
    // Run A
    if (pos <= owner.fragment.zoomStartX)
    {
      // Each reading adds pos to a runDistances entry at a stored index and maps that to an index
      // in the matching times list.
      owner.fragment.runAData1View.setText(owner.throttleValues.get(owner.fragment.indexAtTime(owner.throttleTimes, (float)(owner.fragment.runDistances.get(owner.fragment.lastRunIndex) + pos))) + " %");
      // The brake label is set only when brake data exists; otherwise it keeps its old text.
      if (owner.brakeValues.size() > 0)
        owner.fragment.runAData2View.setText(owner.brakeValues.get(owner.fragment.indexAtTime(owner.brakeTimes, (float)(owner.fragment.runDistances.get(owner.fragment.lastLapIndex) + pos))) + " %");
      owner.fragment.runAData3View.setText(String.format("%.2f", owner.steeringAngles.get(owner.fragment.indexAtTime(owner.steeringTimes, (float)(owner.fragment.runDistances.get(owner.fragment.lastCompareIndex) + pos)))) + " " + owner.fragment.getString(R.string.degree));
    }
    else
    {
      owner.fragment.runAData1View.setText("   ");
      owner.fragment.runAData2View.setText("   ");
      owner.fragment.runAData3View.setText("   ");
    }
    // Run B
    if (pos <= owner.fragment.zoomEndX)
    {
      // Same as run A, but it uses compareDistances and indexAtCompareDistance and is gated by
      // zoomEndX.
      owner.fragment.runBData1View.setText(owner.throttleBValues.get(owner.fragment.indexAtCompareDistance(owner.throttleBTimes, (float)(owner.fragment.compareDistances.get(owner.fragment.lastTimeIndex) + pos))) + " %");
      if (owner.brakeBValues.size() > 0)
        owner.fragment.runBData2View.setText(owner.brakeBValues.get(owner.fragment.indexAtCompareDistance(owner.brakeBTimes, (float)(owner.fragment.compareDistances.get(owner.fragment.lastDistanceIndex) + pos))) + " %");
      owner.fragment.runBData3View.setText(String.format("%.2f", owner.steeringBAngles.get(owner.fragment.indexAtCompareDistance(owner.steeringBTimes, (float)(owner.fragment.compareDistances.get(owner.fragment.lastSpeedIndex) + pos)))) + " " + owner.fragment.getString(R.string.degree));
    }
    else
    {
      owner.fragment.runBData1View.setText("   ");
      owner.fragment.runBData2View.setText("   ");
      owner.fragment.runBData3View.setText("   ");
    }
    // replace the last series with a vertical marker line at the position
    counter.removeSeries(counter.getSeriesCount() - 1);
    XYSeries series = new XYSeries("");
    series.add(pos, 0);
    series.add(pos, baseY);
    // Inserts the marker at dataset index 6 rather than appending it.
    counter.addSeries(6, series);
    // Mirrors the X maximum about limit: limit 10 and maximum 14 give 6, raised to the X minimum
    // if lower.
    double dr = limit + (limit - scroller.getXAxisMax());
    if (dr < scroller.getXAxisMin())
      dr = scroller.getXAxisMin();
    // X pan runs from the negated minimum up to dr.
    scroller.setPanLimits(new double[] { 0 - scroller.getXAxisMin(), dr, 0, 0 });
    completion.repaint();
  }
}
