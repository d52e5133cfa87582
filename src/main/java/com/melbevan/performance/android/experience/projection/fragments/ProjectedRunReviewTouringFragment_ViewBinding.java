/*
 * Connects a touring-run review fragment to its layout: replay video, map and map covers, gauges,
 * zoom and location buttons, playback controls, and the distance and time readouts. The
 * constructor resolves each required id under source into a fragment field. It gives nine views
 * click listeners and keeps those nine in private fields. unbind nulls every fragment view field,
 * detaches the nine listeners through the private references, then clears target, so any later
 * call throws. Construction must come before unbind, and unbind works only once.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.gauges.GaugeLayout;
import com.melbevan.performance.android.experience.ui.utilities.PrimaryFontTextView;
import com.melbevan.performance.android.experience.ui.utilities.VideoView;
import com.google.android.gms.maps.MapView;

/**
 * Generic over the fragment type so that a subclass can reuse this binding while the constructor
 * and unbind still reach its fields directly.
 */
public class ProjectedRunReviewTouringFragment_ViewBinding<T extends ProjectedRunReviewTouringFragment> implements Unbinder {
  /**
   * Set for the life of the binding and nulled at the end of unbind; null is what marks the
   * bindings as already cleared.
   */
  protected T target;

  /**
   * This field and the eight below each point at a view that has a listener. They exist because
   * unbind clears the fragment's copies of these views before it detaches the listeners.
   */
  private View viewReplayWindow;

  private View viewBigMap;

  private View viewGpsLock;

  private View viewZoomIn;

  private View viewZoomOut;

  private View viewPlayPauseButton;

  private View viewListButton;

  private View viewCreateTrackButton;

  private View viewGoButton;

  /**
   * Every lookup is required: if an id is missing from the layout under source, or a view's type
   * does not match, the library throws an IllegalStateException and no later field is bound.
   */
  public ProjectedRunReviewTouringFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // For clickable views, lookup and cast are separate steps. findRequiredView gets the raw view
    // for the listener and the saved reference, and castView then checks that it is a VideoView
    // before it goes into the fragment.
    view = Utils.findRequiredView(source, R.id.replay_window, "field 'mReplayWindow' and method 'onClick_replayWindow'");
    target.mReplayWindow = Utils.castView(view, R.id.replay_window, "field 'mReplayWindow'", VideoView.class);
    viewReplayWindow = view;
    view.setOnClickListener(new ProjectedRunReviewTouringReplayWindowListener(this, target));
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.google_map, "field 'mMapView'", MapView.class);
    // The big-map cover is stored without a cast, so it only has to exist and accept clicks; any
    // view type works.
    view = Utils.findRequiredView(source, R.id.big_map_cover, "field 'mBigMapButton' and method 'onClick_bigMapButton'");
    target.mBigMapButton = view;
    viewBigMap = view;
    view.setOnClickListener(new ProjectedRunReviewTouringBigMapListener(this, target));
    target.mGaugeLayout = Utils.findRequiredViewAsType(source, R.id.gauge_layout, "field 'mGaugeLayout'", GaugeLayout.class);
    target.mGradientHole = Utils.findRequiredViewAsType(source, R.id.iv_gradient_hole, "field 'mGradientHole'", ImageView.class);
    // Bound as a plain View with no type check, unlike the gauge and image views around it.
    target.mMapCover = Utils.findRequiredView(source, R.id.v_map_cover_transparent, "field 'mMapCover'");
    target.mRunLoadingBar = Utils.findRequiredViewAsType(source, R.id.runLoadingBar, "field 'mRunLoadingBar'", ProgressBar.class);
    // The zoom controls container is bound separately from the zoom buttons inside it, so the
    // fragment can reach the group and each button on its own.
    target.mZoomControls = Utils.findRequiredViewAsType(source, R.id.ll_zoom_controls, "field 'mZoomControls'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_gps_lock, "field 'mLocateButton' and method 'onClick_gpsLock'");
    target.mLocateButton = Utils.castView(view, R.id.btn_gps_lock, "field 'mLocateButton'", ImageButton.class);
    viewGpsLock = view;
    view.setOnClickListener(new ProjectedRunReviewTouringGpsLockListener(this, target));
    view = Utils.findRequiredView(source, R.id.btn_zoom_in, "field 'mZoomIn' and method 'onClick_zoomIn'");
    target.mZoomIn = Utils.castView(view, R.id.btn_zoom_in, "field 'mZoomIn'", ImageButton.class);
    viewZoomIn = view;
    view.setOnClickListener(new ProjectedRunReviewTouringZoomInListener(this, target));
    view = Utils.findRequiredView(source, R.id.btn_zoom_out, "field 'mZoomOut' and method 'onClick_zoomOut'");
    target.mZoomOut = Utils.castView(view, R.id.btn_zoom_out, "field 'mZoomOut'", ImageButton.class);
    viewZoomOut = view;
    view.setOnClickListener(new ProjectedRunReviewTouringZoomOutListener(this, target));
    // The sliding control panel must be a RelativeLayout; castView rejects any other type under
    // this id.
    target.mSlidingControlPanel = Utils.findRequiredViewAsType(source, R.id.slidingControlPanel, "field 'mSlidingControlPanel'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.play_pause_button, "field 'mPlayPauseButton' and method 'onClick_playPauseButton'");
    target.mPlayPauseButton = Utils.castView(view, R.id.play_pause_button, "field 'mPlayPauseButton'", ImageButton.class);
    viewPlayPauseButton = view;
    view.setOnClickListener(new ProjectedRunReviewTouringPlayPauseListener(this, target));
    view = Utils.findRequiredView(source, R.id.list_button, "field 'mListButton' and method 'onClick_runListButton'");
    target.mListButton = Utils.castView(view, R.id.list_button, "field 'mListButton'", ImageButton.class);
    viewListButton = view;
    view.setOnClickListener(new ProjectedRunReviewTouringRunListListener(this, target));
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mSeekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.create_track_button, "field 'mCreateTrackButton' and method 'onClick_createTrack'");
    target.mCreateTrackButton = Utils.castView(view, R.id.create_track_button, "field 'mCreateTrackButton'", ImageButton.class);
    viewCreateTrackButton = view;
    view.setOnClickListener(new ProjectedRunReviewTouringCreateTrackListener(this, target));
    // The go_button id is the same one the drag binding uses, but here it fills a field named
    // mGoButton.
    view = Utils.findRequiredView(source, R.id.go_button, "field 'mGoButton' and method 'onClick_goButton'");
    target.mGoButton = Utils.castView(view, R.id.go_button, "field 'mGoButton'", ImageButton.class);
    viewGoButton = view;
    view.setOnClickListener(new TouringGoButtonClick(this, target));
    target.mTouringStats = Utils.findRequiredViewAsType(source, R.id.ll_tour_time_chart, "field 'mTouringStats'", LinearLayout.class);
    // These readouts are cast to PrimaryFontTextView, so a layout that supplies a plain TextView
    // under these ids fails at construction.
    target.mDistanceLabel = Utils.findRequiredViewAsType(source, R.id.tv_tour_distance_label, "field 'mDistanceLabel'", PrimaryFontTextView.class);
    // The miles and kilometers spacers are bound as plain Views, and both are required; nothing
    // here chooses which of them is visible.
    target.mDistanceLabelMilesSpacer = Utils.findRequiredView(source, R.id.v_spacer_miles, "field 'mDistanceLabelMilesSpacer'");
    target.mDistanceLabelKilometersSpacer = Utils.findRequiredView(source, R.id.v_spacer_kilometers, "field 'mDistanceLabelKilometersSpacer'");
    target.mDistanceValue = Utils.findRequiredViewAsType(source, R.id.tv_tour_miles_value, "field 'mDistanceValue'", PrimaryFontTextView.class);
    target.mTimeValue = Utils.findRequiredViewAsType(source, R.id.tv_tour_time_value, "field 'mTimeValue'", PrimaryFontTextView.class);
    target.mAnnouncementText = Utils.findRequiredViewAsType(source, R.id.tv_announcement_text, "field 'mAnnouncementText'", PrimaryFontTextView.class);
  }

  @Override
  public void unbind() {
    // A single read of the field, so the guard and the clearing below act on the same fragment.
    T target = this.target;
    // Stops a second unbind before it can touch anything; on a repeated call, the private view
    // fields below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears all 24 view fields on the fragment so it no longer keeps the layout's views
    // reachable; fragment code run after this sees null.
    target.mReplayWindow = null;
    target.mMapView = null;
    target.mBigMapButton = null;
    target.mGaugeLayout = null;
    target.mGradientHole = null;
    target.mMapCover = null;
    target.mRunLoadingBar = null;
    target.mZoomControls = null;
    target.mLocateButton = null;
    target.mZoomIn = null;
    target.mZoomOut = null;
    target.mSlidingControlPanel = null;
    target.mPlayPauseButton = null;
    target.mListButton = null;
    target.mSeekBar = null;
    target.mCreateTrackButton = null;
    target.mGoButton = null;
    target.mTouringStats = null;
    target.mDistanceLabel = null;
    target.mDistanceLabelMilesSpacer = null;
    target.mDistanceLabelKilometersSpacer = null;
    target.mDistanceValue = null;
    target.mTimeValue = null;
    target.mAnnouncementText = null;

    // The listeners must be removed through the private references, because the fragment fields
    // that pointed at the same views were nulled just above.
    viewReplayWindow.setOnClickListener(null);
    viewReplayWindow = null;
    viewBigMap.setOnClickListener(null);
    viewBigMap = null;
    viewGpsLock.setOnClickListener(null);
    viewGpsLock = null;
    viewZoomIn.setOnClickListener(null);
    viewZoomIn = null;
    viewZoomOut.setOnClickListener(null);
    viewZoomOut = null;
    viewPlayPauseButton.setOnClickListener(null);
    viewPlayPauseButton = null;
    viewListButton.setOnClickListener(null);
    viewListButton = null;
    viewCreateTrackButton.setOnClickListener(null);
    viewCreateTrackButton = null;
    viewGoButton.setOnClickListener(null);
    viewGoButton = null;

    // Nulled last, so a failure partway through unbind leaves target set instead of hiding the
    // incomplete teardown.
    this.target = null;
  }
}
