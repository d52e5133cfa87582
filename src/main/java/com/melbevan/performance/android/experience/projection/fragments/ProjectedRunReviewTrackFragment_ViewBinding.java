/*
 * Connects a track-run review fragment to its layout: replay video, map, two big-map covers,
 * gauges, zoom and location buttons, playback controls, and the lap timer, gap-time and lap
 * readouts. The constructor looks up each required id under source, stores the result in the
 * fragment, and gives ten views click listeners that it also keeps in private fields. unbind nulls
 * the fragment's view fields, detaches the ten listeners through those private references, then
 * clears target, so a second call throws. Construction must precede unbind, and unbind works only
 * once.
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
 * The type bound lets this binding fill the fields of this fragment or of a subclass, with target
 * keeping the exact type for unbind.
 */
public class ProjectedRunReviewTrackFragment_ViewBinding<T extends ProjectedRunReviewTrackFragment> implements Unbinder {
  /**
   * Non-null between construction and the end of unbind; unbind treats null as already cleared.
   */
  protected T target;

  /**
   * This field and the nine below each keep a view with a listener, because unbind nulls the
   * fragment's copies before it removes the listeners.
   */
  private View viewReplayWindow;

  /**
   * There are two cover views, one with overlays and one without, and each is kept here so that
   * unbind can clear its listener separately.
   */
  private View viewBigMapOverlays;

  private View viewBigMapNoOverlays;

  private View viewGpsLock;

  private View viewZoomIn;

  private View viewZoomOut;

  private View viewPlayPauseButton;

  private View viewListButton;

  private View viewCreateTrackButton;

  private View viewGoButton;

  /**
   * source must contain every id below. A missing id or a wrong view type makes the library throw
   * an IllegalStateException, and the fields after that point stay unbound.
   */
  public ProjectedRunReviewTrackFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // For clickable views, the raw view from findRequiredView gets the listener and is saved for
    // unbind, while castView checks its type before the fragment receives it.
    view = Utils.findRequiredView(source, R.id.replay_window, "field 'mReplayWindow' and method 'onClick_replayWindow'");
    target.mReplayWindow = Utils.castView(view, R.id.replay_window, "field 'mReplayWindow'", VideoView.class);
    viewReplayWindow = view;
    view.setOnClickListener(new TrackReplayButtonClick(this, target));
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.google_map, "field 'mMapView'", MapView.class);
    // Both cover lookups name onClick_bigMapButton in their messages, yet each cover gets its own
    // listener instance of a different class; both views are required and both are clickable.
    view = Utils.findRequiredView(source, R.id.big_map_cover_track_overlays, "field 'mBigMapButtonOverlays' and method 'onClick_bigMapButton'");
    target.mBigMapButtonOverlays = view;
    viewBigMapOverlays = view;
    view.setOnClickListener(new TrackBigMapButtonClick(this, target));
    view = Utils.findRequiredView(source, R.id.big_map_cover_track_no_overlays, "field 'mBigMapButtonNoOverlays' and method 'onClick_bigMapButton'");
    target.mBigMapButtonNoOverlays = view;
    viewBigMapNoOverlays = view;
    view.setOnClickListener(new TrackBigMapButtonListener(this, target));
    // Unlike the touring binding, this one binds the loading bar before the gauges, but it still
    // makes one required lookup per id.
    target.mRunLoadingBar = Utils.findRequiredViewAsType(source, R.id.runLoadingBar, "field 'mRunLoadingBar'", ProgressBar.class);
    target.mGaugeLayout = Utils.findRequiredViewAsType(source, R.id.gauge_layout, "field 'mGaugeLayout'", GaugeLayout.class);
    target.mGradientHole = Utils.findRequiredViewAsType(source, R.id.iv_gradient_hole, "field 'mGradientHole'", ImageView.class);
    // Bound untyped, so any view with this id is accepted.
    target.mMapCover = Utils.findRequiredView(source, R.id.v_map_cover_transparent, "field 'mMapCover'");
    target.mZoomControls = Utils.findRequiredViewAsType(source, R.id.ll_zoom_controls, "field 'mZoomControls'", LinearLayout.class);
    // From here to the zoom-out button, each control follows the same four steps: find the view,
    // cast it to ImageButton, save it, then give it a listener.
    view = Utils.findRequiredView(source, R.id.btn_gps_lock, "field 'mLocateButton' and method 'onClick_gpsLock'");
    target.mLocateButton = Utils.castView(view, R.id.btn_gps_lock, "field 'mLocateButton'", ImageButton.class);
    viewGpsLock = view;
    view.setOnClickListener(new TrackGpsLockClick(this, target));
    view = Utils.findRequiredView(source, R.id.btn_zoom_in, "field 'mZoomIn' and method 'onClick_zoomIn'");
    target.mZoomIn = Utils.castView(view, R.id.btn_zoom_in, "field 'mZoomIn'", ImageButton.class);
    viewZoomIn = view;
    view.setOnClickListener(new TrackZoomInClick(this, target));
    view = Utils.findRequiredView(source, R.id.btn_zoom_out, "field 'mZoomOut' and method 'onClick_zoomOut'");
    target.mZoomOut = Utils.castView(view, R.id.btn_zoom_out, "field 'mZoomOut'", ImageButton.class);
    viewZoomOut = view;
    view.setOnClickListener(new TrackZoomOutClick(this, target));
    // The sliding panel must be a RelativeLayout; castView rejects any other type under this id.
    target.mSlidingControlPanel = Utils.findRequiredViewAsType(source, R.id.slidingControlPanel, "field 'mSlidingControlPanel'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.play_pause_button, "field 'mPlayPauseButton' and method 'onClick_playPauseButton'");
    target.mPlayPauseButton = Utils.castView(view, R.id.play_pause_button, "field 'mPlayPauseButton'", ImageButton.class);
    viewPlayPauseButton = view;
    view.setOnClickListener(new TrackPlayPauseClick(this, target));
    view = Utils.findRequiredView(source, R.id.list_button, "field 'mListButton' and method 'onClick_runListButton'");
    target.mListButton = Utils.castView(view, R.id.list_button, "field 'mListButton'", ImageButton.class);
    viewListButton = view;
    view.setOnClickListener(new ReviewTrackRunListClickListener(this, target));
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mSeekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.create_track_button, "field 'mCreateTrackButton' and method 'onClick_createTrack'");
    target.mCreateTrackButton = Utils.castView(view, R.id.create_track_button, "field 'mCreateTrackButton'", ImageButton.class);
    viewCreateTrackButton = view;
    view.setOnClickListener(new ReviewTrackCreateTrackClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.go_button, "field 'mGoButton' and method 'onClick_goButton'");
    target.mGoButton = Utils.castView(view, R.id.go_button, "field 'mGoButton'", ImageButton.class);
    viewGoButton = view;
    view.setOnClickListener(new TrackGoButtonClick(this, target));
    // The track readouts are cast to PrimaryFontTextView; a plain TextView under these ids fails
    // at construction.
    target.mTrackStats = Utils.findRequiredViewAsType(source, R.id.track_stats, "field 'mTrackStats'", LinearLayout.class);
    target.mTimer = Utils.findRequiredViewAsType(source, R.id.tv_timer_display, "field 'mTimer'", PrimaryFontTextView.class);
    target.mGapTime = Utils.findRequiredViewAsType(source, R.id.tv_gap_time, "field 'mGapTime'", PrimaryFontTextView.class);
    // This id is bound as a RelativeLayout, so castView rejects any text view placed under it.
    target.mGapTimeBackground = Utils.findRequiredViewAsType(source, R.id.tv_gap_time_background, "field 'mGapTimeBackground'", RelativeLayout.class);
    target.mLastLap = Utils.findRequiredViewAsType(source, R.id.tv_last_lap, "field 'mLastLap'", PrimaryFontTextView.class);
    target.mBestLap = Utils.findRequiredViewAsType(source, R.id.tv_best_lap, "field 'mBestLap'", PrimaryFontTextView.class);
    target.mAnnouncementText = Utils.findRequiredViewAsType(source, R.id.tv_announcement_text, "field 'mAnnouncementText'", PrimaryFontTextView.class);
  }

  @Override
  public void unbind() {
    // The field is read once so that the guard and the clearing act on one reference.
    T target = this.target;
    // A second unbind stops here; without the guard, the listener-removal calls below would run on
    // references that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears all 25 fragment view fields so the fragment stops keeping the layout's views
    // reachable; later fragment code that reads them gets null.
    target.mReplayWindow = null;
    target.mMapView = null;
    target.mBigMapButtonOverlays = null;
    target.mBigMapButtonNoOverlays = null;
    target.mRunLoadingBar = null;
    target.mGaugeLayout = null;
    target.mGradientHole = null;
    target.mMapCover = null;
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
    target.mTrackStats = null;
    target.mTimer = null;
    target.mGapTime = null;
    target.mGapTimeBackground = null;
    target.mLastLap = null;
    target.mBestLap = null;
    target.mAnnouncementText = null;

    // The listeners are detached through this binding's own fields, because the fragment's
    // references to the same views were nulled above. A view that is still alive would otherwise
    // keep a listener that reaches the fragment.
    viewReplayWindow.setOnClickListener(null);
    viewReplayWindow = null;
    viewBigMapOverlays.setOnClickListener(null);
    viewBigMapOverlays = null;
    viewBigMapNoOverlays.setOnClickListener(null);
    viewBigMapNoOverlays = null;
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

    // Cleared last, so an exception earlier in teardown leaves target set; afterwards, the guard
    // rejects every further call.
    this.target = null;
  }
}
