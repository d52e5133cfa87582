/*
 * Binds the views of the landscape overlay layout onto the fields of a
 * LandscapeOverlayPresentation, and later clears them. The constructor looks up each view by id
 * under the source view, casting it to the field's type through Butter Knife's Utils. A missing id
 * or a wrong type throws during binding, and the quoted field name in each call appears in that
 * error. It also resolves two background drawables against the source context's theme. unbind()
 * nulls every view field and forgets the target, which makes a second unbind fail.
 */
package com.melbevan.performance.android.experience.video;

import android.content.Context;
import android.content.res.Resources;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.drag.DragMeter;
import com.melbevan.performance.android.experience.ui.gauges.GaugeLayout;
import com.melbevan.performance.android.experience.ui.tracks.GeneratedTrackView;

public class LandscapeOverlayPresentation_ViewBinding<T extends LandscapeOverlayPresentation> implements Unbinder {
  /**
   * Holds the bound presentation until unbind; a null value marks the bindings as already cleared.
   */
  protected T target;

  /**
   * source must be a root that contains every id below, because each lookup is required and any
   * single miss aborts the whole binding.
   */
  public LandscapeOverlayPresentation_ViewBinding(T target, View source) {
    this.target = target;

    // The rear TextureView that the camera preview later renders into.
    target.mRearTextureView = Utils.findRequiredViewAsType(source, R.id.txvw_video_preview, "field 'mRearTextureView'", TextureView.class);
    // The track drawing, the gauge layout and the relative layout holding the overlays make up the
    // main drawing views.
    target.mTrackView = Utils.findRequiredViewAsType(source, R.id.track_view, "field 'mTrackView'", GeneratedTrackView.class);
    target.mGaugeLayout = Utils.findRequiredViewAsType(source, R.id.gauge_layout, "field 'mGaugeLayout'", GaugeLayout.class);
    target.mOverlays = Utils.findRequiredViewAsType(source, R.id.rl_overlays, "field 'mOverlays'", RelativeLayout.class);
    // Touring group: its container, time and distance values, and two separate unit labels, one
    // for miles and one for kilometers.
    target.mLlTouringStats = Utils.findRequiredViewAsType(source, R.id.ll_tour_time_chart, "field 'mLlTouringStats'", LinearLayout.class);
    target.mTouringTime = Utils.findRequiredViewAsType(source, R.id.tv_tour_time_value, "field 'mTouringTime'", TextView.class);
    target.mTouringDistance = Utils.findRequiredViewAsType(source, R.id.tv_tour_miles_value, "field 'mTouringDistance'", TextView.class);
    target.mTouringDistanceUnitsMiles = Utils.findRequiredViewAsType(source, R.id.tv_tour_distance_label_miles, "field 'mTouringDistanceUnitsMiles'", TextView.class);
    target.mTouringDistanceUnitsKilometers = Utils.findRequiredViewAsType(source, R.id.tv_tour_distance_label_kilometers, "field 'mTouringDistanceUnitsKilometers'", TextView.class);
    // Lap timing group: the elapsed timer, the gap text with its own background layout, the track
    // stats column, and the last and best lap times.
    target.mElapsedTime = Utils.findRequiredViewAsType(source, R.id.tv_timer_display, "field 'mElapsedTime'", TextView.class);
    target.mSplitTime = Utils.findRequiredViewAsType(source, R.id.tv_gap_time, "field 'mSplitTime'", TextView.class);
    target.mGapTimeBackground = Utils.findRequiredViewAsType(source, R.id.tv_gap_time_background, "field 'mGapTimeBackground'", RelativeLayout.class);
    target.mLlTrackStats = Utils.findRequiredViewAsType(source, R.id.ll_track_stats_column, "field 'mLlTrackStats'", LinearLayout.class);
    target.mLastLapTime = Utils.findRequiredViewAsType(source, R.id.tv_last_lap, "field 'mLastLapTime'", TextView.class);
    target.mBestLapTime = Utils.findRequiredViewAsType(source, R.id.tv_best_lap, "field 'mBestLapTime'", TextView.class);
    // Drag group: its container, the units label, then the current and best maximum speed.
    target.mLlDragStats = Utils.findRequiredViewAsType(source, R.id.ll_drag_time_chart, "field 'mLlDragStats'", LinearLayout.class);
    target.mDragUnitsLabel = Utils.findRequiredViewAsType(source, R.id.tv_drag_units, "field 'mDragUnitsLabel'", TextView.class);
    target.mDragMaxSpeedCur = Utils.findRequiredViewAsType(source, R.id.tv_drag_max_speed_cur, "field 'mDragMaxSpeedCur'", TextView.class);
    target.mDragMaxSpeedBest = Utils.findRequiredViewAsType(source, R.id.tv_drag_max_speed_best, "field 'mDragMaxSpeedBest'", TextView.class);
    // Each drag metric is bound as a label, a current value and a best value, in that same order,
    // for all four metrics down to the quarter-mile.
    target.mDrag0_60Label = Utils.findRequiredViewAsType(source, R.id.tv_drag_0_60_label, "field 'mDrag0_60Label'", TextView.class);
    target.mDrag0_60Cur = Utils.findRequiredViewAsType(source, R.id.tv_drag_0_60_cur, "field 'mDrag0_60Cur'", TextView.class);
    target.mDrag0_60Best = Utils.findRequiredViewAsType(source, R.id.tv_drag_0_60_best, "field 'mDrag0_60Best'", TextView.class);
    target.mDrag0_100Label = Utils.findRequiredViewAsType(source, R.id.tv_drag_0_100_label, "field 'mDrag0_100Label'", TextView.class);
    target.mDrag0_100Cur = Utils.findRequiredViewAsType(source, R.id.tv_drag_0_100_cur, "field 'mDrag0_100Cur'", TextView.class);
    target.mDrag0_100Best = Utils.findRequiredViewAsType(source, R.id.tv_drag_0_100_best, "field 'mDrag0_100Best'", TextView.class);
    target.mDrag0_100_0Label = Utils.findRequiredViewAsType(source, R.id.tv_drag_0_100_0_label, "field 'mDrag0_100_0Label'", TextView.class);
    target.mDrag0_100_0Cur = Utils.findRequiredViewAsType(source, R.id.tv_drag_0_100_0_cur, "field 'mDrag0_100_0Cur'", TextView.class);
    target.mDrag0_100_0Best = Utils.findRequiredViewAsType(source, R.id.tv_drag_0_100_0_best, "field 'mDrag0_100_0Best'", TextView.class);
    target.mDrag1_4_mileLabel = Utils.findRequiredViewAsType(source, R.id.tv_drag_1_4_mile_label, "field 'mDrag1_4_mileLabel'", TextView.class);
    target.mDrag1_4_mileCur = Utils.findRequiredViewAsType(source, R.id.tv_drag_1_4_mile_cur, "field 'mDrag1_4_mileCur'", TextView.class);
    target.mDrag1_4_mileBest = Utils.findRequiredViewAsType(source, R.id.tv_drag_1_4_mile_best, "field 'mDrag1_4_mileBest'", TextView.class);
    // The drag meter is the only custom view type in the drag group.
    target.mDragMeter = Utils.findRequiredViewAsType(source, R.id.drag_meter, "field 'mDragMeter'", DragMeter.class);
      // The drawables are resolved with the source's own context and theme, so themed resources
      // match those the layout itself sees.
      Context context = source.getContext();
      Resources res = context.getResources();
      Resources.Theme theme = context.getTheme();
      // These two drawables are not view lookups and cannot fail the way a missing id does; unbind
      // leaves them set.
      target.mGreenBackground = Utils.getDrawable(res, theme, R.drawable.item_bg_green_full_opaque);
      target.mRedBackground = Utils.getDrawable(res, theme, R.drawable.item_bg_red_full_opaque);
    }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws, because the first call nulls target below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields are cleared in the same order they were bound, one for each view lookup in the
    // constructor.
    target.mRearTextureView = null;
    target.mTrackView = null;
    target.mGaugeLayout = null;
    target.mOverlays = null;
    target.mLlTouringStats = null;
    target.mTouringTime = null;
    target.mTouringDistance = null;
    target.mTouringDistanceUnitsMiles = null;
    target.mTouringDistanceUnitsKilometers = null;
    target.mElapsedTime = null;
    target.mSplitTime = null;
    target.mGapTimeBackground = null;
    target.mLlTrackStats = null;
    target.mLastLapTime = null;
    target.mBestLapTime = null;
    target.mLlDragStats = null;
    target.mDragUnitsLabel = null;
    target.mDragMaxSpeedCur = null;
    target.mDragMaxSpeedBest = null;
    target.mDrag0_60Label = null;
    target.mDrag0_60Cur = null;
    target.mDrag0_60Best = null;
    target.mDrag0_100Label = null;
    target.mDrag0_100Cur = null;
    target.mDrag0_100Best = null;
    target.mDrag0_100_0Label = null;
    target.mDrag0_100_0Cur = null;
    target.mDrag0_100_0Best = null;
    target.mDrag1_4_mileLabel = null;
    target.mDrag1_4_mileCur = null;
    target.mDrag1_4_mileBest = null;
    target.mDragMeter = null;

    // Dropping the target is what makes any later unbind call throw.
    this.target = null;
  }
}
