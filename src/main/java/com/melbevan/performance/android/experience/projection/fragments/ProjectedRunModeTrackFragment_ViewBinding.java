/*
 * Wires the views of a track run-mode layout into the fragment's fields and click handlers, and
 * undoes that wiring on request. The constructor looks up each required view under the given root
 * and stores it on the target. For the four clickable buttons it also keeps its own reference and
 * attaches a listener built with both this binding and the target. unbind may run once after
 * construction: it nulls every target field, detaches the four listeners and clears the target, so
 * a second call throws.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.video.RaceCarGapView;
import com.google.android.gms.maps.MapView;

/**
 * Implements ButterKnife's Unbinder, so the fragment holds one handle that releases all of these
 * references together.
 */
public class ProjectedRunModeTrackFragment_ViewBinding<T extends ProjectedRunModeTrackFragment> implements Unbinder {
  protected T target;

  /**
   * Kept apart from the target field so unbind can still reach this view and remove its click
   * listener after the target fields are nulled.
   */
  private View zoomInView;

  private View zoomOutView;

  private View toggleButtonView;

  private View gpsLockView;

  public ProjectedRunModeTrackFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, naming the field and method in this text, so
    // a layout missing any of these views cannot be bound at all.
    view = Utils.findRequiredView(source, R.id.ib_zoom_in, "field 'mZoomInButton' and method 'onClick_zoomIn'");
    target.mZoomInButton = view;
    zoomInView = view;
    view.setOnClickListener(new ProjectedRunModeZoomInListener(this, target));
    view = Utils.findRequiredView(source, R.id.ib_zoom_out, "field 'mZoomOutButton' and method 'onClick_zoomOut'");
    target.mZoomOutButton = view;
    zoomOutView = view;
    view.setOnClickListener(new ProjectedRunModeZoomOutListener(this, target));
    view = Utils.findRequiredView(source, R.id.ib_record_button, "field 'mToggleButton' and method 'onClick_toggleButton'");
    // The raw view is kept for the listener while the target gets it cast to ImageButton, so a
    // view of another type fails here rather than later.
    target.mToggleButton = Utils.castView(view, R.id.ib_record_button, "field 'mToggleButton'", ImageButton.class);
    toggleButtonView = view;
    view.setOnClickListener(new ProjectedRunModeToggleListener(this, target));
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.mv_google_map, "field 'mMapView'", MapView.class);
    target.mRunTimer = Utils.findRequiredViewAsType(source, R.id.tv_timer_display, "field 'mRunTimer'", TextView.class);
    target.mLapNumberDisplay = Utils.findRequiredViewAsType(source, R.id.tv_lap_display, "field 'mLapNumberDisplay'", TextView.class);
    target.mGapView = Utils.findRequiredViewAsType(source, R.id.rcgv_gap_view, "field 'mGapView'", RaceCarGapView.class);
    target.mMapCoverTransparentView = Utils.findRequiredView(source, R.id.v_map_cover_transparent, "field 'mMapCoverTransparentView'");
    view = Utils.findRequiredView(source, R.id.ib_locate, "field 'mGpsLockButton' and method 'onClick_gpsLock'");
    target.mGpsLockButton = Utils.castView(view, R.id.ib_locate, "field 'mGpsLockButton'", ImageButton.class);
    gpsLockView = view;
    view.setOnClickListener(new ProjectedRunModeGpsLockListener(this, target));
    target.mGapTimeText = Utils.findRequiredViewAsType(source, R.id.tv_gap_time, "field 'mGapTimeText'", TextView.class);
    target.mGapTimeBackground = Utils.findRequiredViewAsType(source, R.id.tv_gap_time_background, "field 'mGapTimeBackground'", RelativeLayout.class);
    target.mTrackNameText = Utils.findRequiredViewAsType(source, R.id.tv_track_name, "field 'mTrackNameText'", TextView.class);
    target.mBestLapText = Utils.findRequiredViewAsType(source, R.id.tv_best_lap, "field 'mBestLapText'", TextView.class);
    target.mLastLapText = Utils.findRequiredViewAsType(source, R.id.tv_last_lap, "field 'mLastLapText'", TextView.class);
    target.mFinishingUpView = Utils.findRequiredViewAsType(source, R.id.fl_finishing_up, "field 'mFinishingUpView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second release fails loudly instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mZoomInButton = null;
    target.mZoomOutButton = null;
    target.mToggleButton = null;
    target.mMapView = null;
    target.mRunTimer = null;
    target.mLapNumberDisplay = null;
    target.mGapView = null;
    target.mMapCoverTransparentView = null;
    target.mGpsLockButton = null;
    target.mGapTimeText = null;
    target.mGapTimeBackground = null;
    target.mTrackNameText = null;
    target.mBestLapText = null;
    target.mLastLapText = null;
    target.mFinishingUpView = null;

    // The listeners were built with this binding and the target; detaching them removes that link
    // from the views.
    zoomInView.setOnClickListener(null);
    zoomInView = null;
    zoomOutView.setOnClickListener(null);
    zoomOutView = null;
    toggleButtonView.setOnClickListener(null);
    toggleButtonView = null;
    gpsLockView.setOnClickListener(null);
    gpsLockView = null;

    this.target = null;
  }
}
