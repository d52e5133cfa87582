/*
 * Connects a drag-run review fragment to the views of its inflated layout, and later undoes that
 * connection. The constructor finds each required view under the source view and stores it in a
 * field of the fragment. It also gives five of those views a click listener and keeps the same
 * five views in private fields of its own. unbind reverses both steps: it nulls every fragment
 * field, detaches the five listeners, then clears target so that a second call fails. The
 * constructor must run before unbind, and unbind succeeds only once.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.drag.DragMeter;
import com.melbevan.performance.android.experience.ui.utilities.VideoView;

/**
 * The type bound lets one binding serve this fragment or any subclass of it, and target stays
 * typed so that the constructor and unbind reach the same fields.
 */
public class ProjectedRunReviewDragFragment_ViewBinding<T extends ProjectedRunReviewDragFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind finishes; a null value here is how unbind detects that
   * the bindings were already cleared.
   */
  protected T target;

  /**
   * Refers to the same view as target.mReplayWindow. unbind nulls the fragment field before it
   * removes the listener, so this private copy is what unbind uses to reach the view.
   */
  private View viewReplayWindow;

  private View viewPlayPauseButton;

  private View viewListButton;

  private View viewCreateTrackButton;

  private View viewGoButton;

  /**
   * source must contain every id looked up below. The library throws an IllegalStateException if
   * an id is absent or a view has the wrong type, so removing or retyping one of these ids in the
   * layout makes construction fail rather than leave a field null.
   */
  public ProjectedRunReviewDragFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // One local is reused for each clickable view, so that a single lookup result is cast into the
    // fragment field, saved for unbind and given its listener.
    View view;
    // Stored as a plain View, so no type check is made; any view with this id is accepted.
    target.mDragStatsView = Utils.findRequiredView(source, R.id.vw_drag_stats_fields, "field 'mDragStatsView'");
    target.mDragUnitsLabel = Utils.findRequiredViewAsType(source, R.id.tv_drag_units, "field 'mDragUnitsLabel'", TextView.class);
    // The quoted text only feeds the exception message when the id is missing; it names both the
    // field and the click handler that depend on this view.
    view = Utils.findRequiredView(source, R.id.vv_drag_replayrun, "field 'mReplayWindow' and method 'onClick_replayWindow'");
    target.mReplayWindow = Utils.castView(view, R.id.vv_drag_replayrun, "field 'mReplayWindow'", VideoView.class);
    viewReplayWindow = view;
    // Each listener is built from this binding and the fragment; unbind later sets the view's
    // listener to null so the view stops referencing either one.
    view.setOnClickListener(new ProjectedRunReviewDragReplayWindowListener(this, target));
    target.mMaxSpeed = Utils.findRequiredViewAsType(source, R.id.tv_drag_max_speed_cur, "field 'mMaxSpeed'", TextView.class);
    target.mMaxSpeedBest = Utils.findRequiredViewAsType(source, R.id.tv_drag_max_speed_best, "field 'mMaxSpeedBest'", TextView.class);
    // Each timing row binds three text views, from the ids ending _label, _cur and _best; the same
    // pattern repeats for the 0_100, 0_100_0 and 1_4_mile rows.
    target.mDrag_0_60_label = Utils.findRequiredViewAsType(source, R.id.tv_drag_0_60_label, "field 'mDrag_0_60_label'", TextView.class);
    target.mDrag_0_60 = Utils.findRequiredViewAsType(source, R.id.tv_drag_0_60_cur, "field 'mDrag_0_60'", TextView.class);
    target.mDrag_0_60_best = Utils.findRequiredViewAsType(source, R.id.tv_drag_0_60_best, "field 'mDrag_0_60_best'", TextView.class);
    target.mDrag_0_100_label = Utils.findRequiredViewAsType(source, R.id.tv_drag_0_100_label, "field 'mDrag_0_100_label'", TextView.class);
    target.mDrag_0_100 = Utils.findRequiredViewAsType(source, R.id.tv_drag_0_100_cur, "field 'mDrag_0_100'", TextView.class);
    target.mDrag_0_100_best = Utils.findRequiredViewAsType(source, R.id.tv_drag_0_100_best, "field 'mDrag_0_100_best'", TextView.class);
    target.mDrag_0_100_0_label = Utils.findRequiredViewAsType(source, R.id.tv_drag_0_100_0_label, "field 'mDrag_0_100_0_label'", TextView.class);
    target.mDrag_0_100_0 = Utils.findRequiredViewAsType(source, R.id.tv_drag_0_100_0_cur, "field 'mDrag_0_100_0'", TextView.class);
    target.mDrag_0_100_0_best = Utils.findRequiredViewAsType(source, R.id.tv_drag_0_100_0_best, "field 'mDrag_0_100_0_best'", TextView.class);
    target.mDrag_1_4_mile_label = Utils.findRequiredViewAsType(source, R.id.tv_drag_1_4_mile_label, "field 'mDrag_1_4_mile_label'", TextView.class);
    target.mDrag_1_4_mile = Utils.findRequiredViewAsType(source, R.id.tv_drag_1_4_mile_cur, "field 'mDrag_1_4_mile'", TextView.class);
    target.mDrag_1_4_mile_best = Utils.findRequiredViewAsType(source, R.id.tv_drag_1_4_mile_best, "field 'mDrag_1_4_mile_best'", TextView.class);
    target.mDistanceTravelledText = Utils.findRequiredViewAsType(source, R.id.tv_drag_elapsed_distance, "field 'mDistanceTravelledText'", TextView.class);
    target.mDragDistance = Utils.findRequiredViewAsType(source, R.id.tv_drag_distance, "field 'mDragDistance'", TextView.class);
    target.mDragMeter = Utils.findRequiredViewAsType(source, R.id.dm_drag_meter, "field 'mDragMeter'", DragMeter.class);
    view = Utils.findRequiredView(source, R.id.play_pause_button, "field 'mPlayPauseButton' and method 'onClick_pauseButton'");
    target.mPlayPauseButton = Utils.castView(view, R.id.play_pause_button, "field 'mPlayPauseButton'", ImageButton.class);
    viewPlayPauseButton = view;
    view.setOnClickListener(new ProjectedRunReviewDragPauseListener(this, target));
    view = Utils.findRequiredView(source, R.id.list_button, "field 'mListButton' and method 'onClick_runListButton'");
    target.mListButton = Utils.castView(view, R.id.list_button, "field 'mListButton'", ImageButton.class);
    viewListButton = view;
    view.setOnClickListener(new ProjectedRunReviewDragRunListListener(this, target));
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mSeekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.create_track_button, "field 'mCreateTrackButton' and method 'onClick_createTrack'");
    target.mCreateTrackButton = Utils.castView(view, R.id.create_track_button, "field 'mCreateTrackButton'", ImageButton.class);
    viewCreateTrackButton = view;
    view.setOnClickListener(new ProjectedRunReviewDragCreateTrackListener(this, target));
    view = Utils.findRequiredView(source, R.id.go_button, "field 'mReRunButton' and method 'onClick_goButton'");
    target.mReRunButton = Utils.castView(view, R.id.go_button, "field 'mReRunButton'", ImageButton.class);
    viewGoButton = view;
    view.setOnClickListener(new ProjectedRunReviewDragGoListener(this, target));
    // Another untyped lookup like mDragStatsView, so only the view's existence is checked.
    target.mControlPanel = Utils.findRequiredView(source, R.id.vw_drag_sliding_control_panel, "field 'mControlPanel'");
    target.mBlackGradient = Utils.findRequiredViewAsType(source, R.id.rl_drag_gradient_overlay, "field 'mBlackGradient'", RelativeLayout.class);
    target.mAnnouncementText = Utils.findRequiredViewAsType(source, R.id.tv_announcement_text, "field 'mAnnouncementText'", TextView.class);
    target.mNoVideoLayout = Utils.findRequiredViewAsType(source, R.id.ll_drag_no_video_layout, "field 'mNoVideoLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Read into a local once, so the null check and all the clearing below work on the same
    // reference.
    T target = this.target;
    // Calling unbind twice fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fragment's fields means the fragment no longer holds the view hierarchy.
    // Fragment code that reads these fields after unbind will find null.
    target.mDragStatsView = null;
    target.mDragUnitsLabel = null;
    target.mReplayWindow = null;
    target.mMaxSpeed = null;
    target.mMaxSpeedBest = null;
    target.mDrag_0_60_label = null;
    target.mDrag_0_60 = null;
    target.mDrag_0_60_best = null;
    target.mDrag_0_100_label = null;
    target.mDrag_0_100 = null;
    target.mDrag_0_100_best = null;
    target.mDrag_0_100_0_label = null;
    target.mDrag_0_100_0 = null;
    target.mDrag_0_100_0_best = null;
    target.mDrag_1_4_mile_label = null;
    target.mDrag_1_4_mile = null;
    target.mDrag_1_4_mile_best = null;
    target.mDistanceTravelledText = null;
    target.mDragDistance = null;
    target.mDragMeter = null;
    target.mPlayPauseButton = null;
    target.mListButton = null;
    target.mSeekBar = null;
    target.mCreateTrackButton = null;
    target.mReRunButton = null;
    target.mControlPanel = null;
    target.mBlackGradient = null;
    target.mAnnouncementText = null;
    target.mNoVideoLayout = null;

    // Listeners are removed through this binding's own references, because the matching fragment
    // fields were nulled above. Without this step, a view that is still alive would keep a
    // listener that reaches the fragment.
    viewReplayWindow.setOnClickListener(null);
    viewReplayWindow = null;
    viewPlayPauseButton.setOnClickListener(null);
    viewPlayPauseButton = null;
    viewListButton.setOnClickListener(null);
    viewListButton = null;
    viewCreateTrackButton.setOnClickListener(null);
    viewCreateTrackButton = null;
    viewGoButton.setOnClickListener(null);
    viewGoButton = null;

    // Cleared last, so an exception earlier in unbind leaves target set. After this line, the
    // guard at the top rejects further calls.
    this.target = null;
  }
}
