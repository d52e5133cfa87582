/*
 * Binds the views of a run review map layout into fields of a RunReviewMapFragment, and later
 * clears those fields again. The constructor searches the given root view for each resource id,
 * checks the view against the expected type, and writes it straight into the fragment's field.
 * unbind() sets every one of those fields back to null and drops the stored fragment. The target
 * field is the only state shared between the two. The order is fixed: construct once, then unbind
 * at most once, because a second unbind throws.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.gauges.GaugeLayout;
import com.google.android.gms.maps.MapView;

/**
 * The type parameter lets the binding fill a RunReviewMapFragment or any subclass of it.
 * Implementing Unbinder gives the holder one unbind() call to release every bound view.
 */
public class RunReviewMapFragment_ViewBinding<T extends RunReviewMapFragment> implements Unbinder {
  /**
   * This is set in the constructor and cleared at the end of unbind(). A null value is the marker
   * that unbind() checks to detect that the bindings were already cleared.
   */
  protected T target;

  /**
   * The source is the root view searched for every id. Each lookup passes a field description such
   * as "field 'mMapView'", which the library puts in its exception message if the view is missing
   * or has the wrong type. A lookup failure stops the constructor at that field, and fields
   * assigned before it keep their views.
   */
  public RunReviewMapFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The lookups run in declaration order and assign directly into the target's fields. For
    // example, if R.id.seekbar is absent, mMapView through mReCenter are already set when the
    // exception leaves the constructor.
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.mv_osm_run_route, "field 'mMapView'", MapView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.run_review_toolbar_tablayout, "field 'mTabLayout'", TabLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.run_review_map_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRunCompareButton = Utils.findRequiredViewAsType(source, R.id.run_review_compare, "field 'mRunCompareButton'", ImageButton.class);
    target.mCompareContainer = Utils.findRequiredViewAsType(source, R.id.compare_container, "field 'mCompareContainer'", LinearLayout.class);
    target.mToolbarName = Utils.findRequiredViewAsType(source, R.id.run_name_toolbar, "field 'mToolbarName'", TextView.class);
    target.mToolbarBack = Utils.findRequiredViewAsType(source, R.id.run_review_compare_back, "field 'mToolbarBack'", ImageButton.class);
    target.mReCenter = Utils.findRequiredViewAsType(source, R.id.ib_re_center, "field 'mReCenter'", ImageButton.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekBar'", SeekBar.class);
    target.mLapBox = Utils.findRequiredViewAsType(source, R.id.lap_box, "field 'mLapBox'", RelativeLayout.class);
    target.mLapLabel = Utils.findRequiredViewAsType(source, R.id.lap_label, "field 'mLapLabel'", TextView.class);
    target.mLapInfoText = Utils.findRequiredViewAsType(source, R.id.lap_value, "field 'mLapInfoText'", TextView.class);
    // GaugeLayout is an app view class rather than a platform widget. The layout must therefore
    // hold that exact class, or a subclass, under gauge_layout, or the typed lookup fails.
    target.mGaugeLayout = Utils.findRequiredViewAsType(source, R.id.gauge_layout, "field 'mGaugeLayout'", GaugeLayout.class);
    target.mRunTimer = Utils.findRequiredViewAsType(source, R.id.tv_timer_display, "field 'mRunTimer'", TextView.class);
    target.mGapTimer = Utils.findRequiredViewAsType(source, R.id.tv_gap_time, "field 'mGapTimer'", TextView.class);
    target.mGapTimeBackground = Utils.findRequiredViewAsType(source, R.id.tv_gap_time_background, "field 'mGapTimeBackground'", RelativeLayout.class);
    target.mBestLap = Utils.findRequiredViewAsType(source, R.id.tv_best_lap, "field 'mBestLap'", TextView.class);
    target.mBestLapBackground = Utils.findRequiredViewAsType(source, R.id.tv_best_lap_background, "field 'mBestLapBackground'", RelativeLayout.class);
    target.mLastLap = Utils.findRequiredViewAsType(source, R.id.tv_last_lap, "field 'mLastLap'", TextView.class);
    target.mLastLapBackground = Utils.findRequiredViewAsType(source, R.id.tv_last_lap_background, "field 'mLastLapBackground'", RelativeLayout.class);
    target.mRunDistanceUnits = Utils.findRequiredViewAsType(source, R.id.run_review_distance_units, "field 'mRunDistanceUnits'", TextView.class);
    target.mRunDistance = Utils.findRequiredViewAsType(source, R.id.run_distance, "field 'mRunDistance'", TextView.class);
    target.mRunDistanceBackground = Utils.findRequiredViewAsType(source, R.id.run_distance_background, "field 'mRunDistanceBackground'", RelativeLayout.class);
    target.mTimerDistanceBox = Utils.findRequiredViewAsType(source, R.id.timer_distance_box, "field 'mTimerDistanceBox'", LinearLayout.class);
    target.mRunDetailLapComparisonBox = Utils.findRequiredViewAsType(source, R.id.run_detail_lap_comparison_box, "field 'mRunDetailLapComparisonBox'", LinearLayout.class);
    target.mRunDetailLapCompareSpeedUnit = Utils.findRequiredViewAsType(source, R.id.run_review_compare_mph, "field 'mRunDetailLapCompareSpeedUnit'", TextView.class);
    target.mCarOneLap = Utils.findRequiredViewAsType(source, R.id.car_one_lap, "field 'mCarOneLap'", TextView.class);
    target.mCarOneMph = Utils.findRequiredViewAsType(source, R.id.car_one_mph, "field 'mCarOneMph'", TextView.class);
    target.mCarOneRpm = Utils.findRequiredViewAsType(source, R.id.car_one_rpm, "field 'mCarOneRpm'", TextView.class);
    target.mCarTwoLap = Utils.findRequiredViewAsType(source, R.id.car_two_lap, "field 'mCarTwoLap'", TextView.class);
    target.mCarTwoMph = Utils.findRequiredViewAsType(source, R.id.car_two_mph, "field 'mCarTwoMph'", TextView.class);
    target.mCarTwoRpm = Utils.findRequiredViewAsType(source, R.id.car_two_rpm, "field 'mCarTwoRpm'", TextView.class);
    target.mVideoControls = Utils.findRequiredViewAsType(source, R.id.new_control_bar, "field 'mVideoControls'", FrameLayout.class);
    target.mPlayPauseButton = Utils.findRequiredViewAsType(source, R.id.play_pause_button, "field 'mPlayPauseButton'", ImageView.class);
    target.mDataBox = Utils.findRequiredViewAsType(source, R.id.ll_run_vehicle_data, "field 'mDataBox'", LinearLayout.class);
    target.mVideoMapControlsContainer = Utils.findRequiredViewAsType(source, R.id.video_map_controls_container, "field 'mVideoMapControlsContainer'", RelativeLayout.class);
    // This lookup is the only one without a type argument. It just checks that the view exists,
    // and stores it with no cast beyond View.
    target.mBlueBox = Utils.findRequiredView(source, R.id.blue_box, "field 'mBlueBox'");
    target.mGradientHole = Utils.findRequiredViewAsType(source, R.id.iv_gradient_hole, "field 'mGradientHole'", ImageView.class);
    target.mSeekingLoading = Utils.findRequiredViewAsType(source, R.id.seekingLoading, "field 'mSeekingLoading'", ProgressBar.class);
    target.mBrandingImage = Utils.findRequiredViewAsType(source, R.id.iv_fpe_branding, "field 'mBrandingImage'", ImageView.class);
  }

  /**
   * unbind() must mirror the constructor: each field assigned there is nulled here, in the same
   * order. Any view field added to the constructor needs a matching line below, or the fragment
   * keeps a reference to that view after unbinding.
   */
  @Override
  public void unbind() {
    // Copying the field into a local lets the null check and all the clearing work on one
    // reference, even though this.target is reset at the end.
    T target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing, so a
    // double unbind shows up as an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMapView = null;
    target.mTabLayout = null;
    target.mToolbar = null;
    target.mRunCompareButton = null;
    target.mCompareContainer = null;
    target.mToolbarName = null;
    target.mToolbarBack = null;
    target.mReCenter = null;
    target.mSeekBar = null;
    target.mLapBox = null;
    target.mLapLabel = null;
    target.mLapInfoText = null;
    target.mGaugeLayout = null;
    target.mRunTimer = null;
    target.mGapTimer = null;
    target.mGapTimeBackground = null;
    target.mBestLap = null;
    target.mBestLapBackground = null;
    target.mLastLap = null;
    target.mLastLapBackground = null;
    target.mRunDistanceUnits = null;
    target.mRunDistance = null;
    target.mRunDistanceBackground = null;
    target.mTimerDistanceBox = null;
    target.mRunDetailLapComparisonBox = null;
    target.mRunDetailLapCompareSpeedUnit = null;
    target.mCarOneLap = null;
    target.mCarOneMph = null;
    target.mCarOneRpm = null;
    target.mCarTwoLap = null;
    target.mCarTwoMph = null;
    target.mCarTwoRpm = null;
    target.mVideoControls = null;
    target.mPlayPauseButton = null;
    target.mDataBox = null;
    target.mVideoMapControlsContainer = null;
    target.mBlueBox = null;
    target.mGradientHole = null;
    target.mSeekingLoading = null;
    target.mBrandingImage = null;

    // Dropping the fragment reference releases it from this binding object and arms the check
    // above for any later call.
    this.target = null;
  }
}
