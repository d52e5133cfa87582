/*
 * Binds the time-slip screen's views to TimeSlipFragment: the constructor looks up each view in
 * the source layout by resource id and stores it in the matching fragment field, and unbind clears
 * those fields again. The constructor and unbind must stay in step, so every field assigned in one
 * is nulled in the other. The binder's own target reference serves as the bound or unbound flag.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.GeneralAppbar;

public class TimeSlipFragment_ViewBinding<T extends TimeSlipFragment> implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  protected T target;

  /**
   * Each lookup is required: if an id is missing from source or the view has another type,
   * Utils.findRequiredViewAsType fails with an exception whose message names the field string
   * passed here. A layout change therefore shows up at bind time rather than as a later null.
   */
  public TimeSlipFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mModeIcon = Utils.findRequiredViewAsType(source, R.id.mode, "field 'mModeIcon'", ImageView.class);
    target.mLayoutMain = Utils.findRequiredViewAsType(source, R.id.rl_time_slip_main, "field 'mLayoutMain'", RelativeLayout.class);
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar_timeslip, "field 'mToolBar'", GeneralAppbar.class);
    target.mDriverName = Utils.findRequiredViewAsType(source, R.id.driver_name, "field 'mDriverName'", TextView.class);
    target.mRunNameTextView = Utils.findRequiredViewAsType(source, R.id.run_name, "field 'mRunNameTextView'", TextView.class);
    target.mRunLocation = Utils.findRequiredViewAsType(source, R.id.location_value, "field 'mRunLocation'", TextView.class);
    target.mRunDateTime = Utils.findRequiredViewAsType(source, R.id.run_date_time, "field 'mRunDateTime'", TextView.class);
    target.mBestField = Utils.findRequiredViewAsType(source, R.id.best_field_value, "field 'mBestField'", TextView.class);
    target.mNewRecordText = Utils.findRequiredViewAsType(source, R.id.new_record_text, "field 'mNewRecordText'", TextView.class);
    target.mTrackLength = Utils.findRequiredViewAsType(source, R.id.track_length_value, "field 'mTrackLength'", TextView.class);
    target.mRunMode = Utils.findRequiredViewAsType(source, R.id.run_mode, "field 'mRunMode'", TextView.class);
    target.mLapsNumber = Utils.findRequiredViewAsType(source, R.id.run_laps, "field 'mLapsNumber'", TextView.class);
    target.mRunAvgTime = Utils.findRequiredViewAsType(source, R.id.run_avg_time, "field 'mRunAvgTime'", TextView.class);
    // Timing results are bound in pairs: a value view, whose id ends in _value, and its label
    // view.
    target.mZeroToSixty = Utils.findRequiredViewAsType(source, R.id.zero_sixty_value, "field 'mZeroToSixty'", TextView.class);
    target.mZeroToSixtyLabel = Utils.findRequiredViewAsType(source, R.id.zero_sixty, "field 'mZeroToSixtyLabel'", TextView.class);
    target.mZeroToHundred = Utils.findRequiredViewAsType(source, R.id.zero_hundred_value, "field 'mZeroToHundred'", TextView.class);
    target.mZeroToHundredLabel = Utils.findRequiredViewAsType(source, R.id.zero_hundred, "field 'mZeroToHundredLabel'", TextView.class);
    target.mZeroToTwoHundred = Utils.findRequiredViewAsType(source, R.id.zero_twohundred_value, "field 'mZeroToTwoHundred'", TextView.class);
    target.mZeroToTwoHundredLabel = Utils.findRequiredViewAsType(source, R.id.zero_twohundred, "field 'mZeroToTwoHundredLabel'", TextView.class);
    target.mZeroToHundredZero = Utils.findRequiredViewAsType(source, R.id.zero_hundred_zero_value, "field 'mZeroToHundredZero'", TextView.class);
    target.mZeroToHundredZeroLabel = Utils.findRequiredViewAsType(source, R.id.zero_hundred_zero, "field 'mZeroToHundredZeroLabel'", TextView.class);
    target.mQuarterMileTime = Utils.findRequiredViewAsType(source, R.id.drag_1_4_mile_value, "field 'mQuarterMileTime'", TextView.class);
    target.mQuarterMileTimeLabel = Utils.findRequiredViewAsType(source, R.id.drag_1_4_mile, "field 'mQuarterMileTimeLabel'", TextView.class);
    // The track image, trophy, spinner and vehicle image are bound with their concrete widget
    // types, so the fragment can call ImageView and ProgressBar methods on them without casts.
    target.mTrackImage = Utils.findRequiredViewAsType(source, R.id.track_image, "field 'mTrackImage'", ImageView.class);
    target.mTrophyIcon = Utils.findRequiredViewAsType(source, R.id.trophy_icon, "field 'mTrophyIcon'", ImageView.class);
    target.mTrackLoadingSpinner = Utils.findRequiredViewAsType(source, R.id.loading_spinner, "field 'mTrackLoadingSpinner'", ProgressBar.class);
    target.mVehiclePic = Utils.findRequiredViewAsType(source, R.id.vehicle_image, "field 'mVehiclePic'", ImageView.class);
    target.mTrackInfo = Utils.findRequiredViewAsType(source, R.id.track_info, "field 'mTrackInfo'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws IllegalStateException instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Once these views are nulled the fragment no longer holds its old view hierarchy; any
    // fragment code that reads these fields after unbind sees null.
    target.mModeIcon = null;
    target.mLayoutMain = null;
    target.mToolBar = null;
    target.mDriverName = null;
    target.mRunNameTextView = null;
    target.mRunLocation = null;
    target.mRunDateTime = null;
    target.mBestField = null;
    target.mNewRecordText = null;
    target.mTrackLength = null;
    target.mRunMode = null;
    target.mLapsNumber = null;
    target.mRunAvgTime = null;
    target.mZeroToSixty = null;
    target.mZeroToSixtyLabel = null;
    target.mZeroToHundred = null;
    target.mZeroToHundredLabel = null;
    target.mZeroToTwoHundred = null;
    target.mZeroToTwoHundredLabel = null;
    target.mZeroToHundredZero = null;
    target.mZeroToHundredZeroLabel = null;
    target.mQuarterMileTime = null;
    target.mQuarterMileTimeLabel = null;
    target.mTrackImage = null;
    target.mTrophyIcon = null;
    target.mTrackLoadingSpinner = null;
    target.mVehiclePic = null;
    target.mTrackInfo = null;

    // Cleared last, after all the fields, so the guard above trips on any later call.
    this.target = null;
  }
}
