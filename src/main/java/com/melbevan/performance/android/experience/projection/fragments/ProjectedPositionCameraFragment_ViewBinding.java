/*
 * Fills the fragment's view fields from the inflated layout by id and wires the Continue button's
 * click listener; unbind reverses both. Each lookup goes through ButterKnife's Utils, which fails
 * if a required view is missing or has the wrong type. The description strings name the field, and
 * for Continue also the method, so that failure identifies which binding broke.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.drag.DragMeter;
import com.melbevan.performance.android.experience.ui.gauges.GaugeLayout;
import com.melbevan.performance.android.experience.ui.utilities.PrimaryFontTextView;

public class ProjectedPositionCameraFragment_ViewBinding<T extends ProjectedPositionCameraFragment> implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind call is detected.
   */
  protected T target;

  /**
   * Kept so unbind can remove the click listener set on this view.
   */
  private View continueButton;

  public ProjectedPositionCameraFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTextureView = Utils.findRequiredViewAsType(source, R.id.txvw_video_preview, "field 'mTextureView'", TextureView.class);
    target.mOverlayView = Utils.findRequiredViewAsType(source, R.id.rl_overlays, "field 'mOverlayView'", RelativeLayout.class);
    target.mGaugeLayout = Utils.findRequiredViewAsType(source, R.id.gauge_layout, "field 'mGaugeLayout'", GaugeLayout.class);
    target.mTouringStatsLayout = Utils.findRequiredViewAsType(source, R.id.ll_tour_time_chart, "field 'mTouringStatsLayout'", LinearLayout.class);
    // Looked up as a plain View first because the same view serves both the field and the click
    // listener.
    view = Utils.findRequiredView(source, R.id.continue_button, "field 'mContinue' and method 'onClick_continueButton'");
    target.mContinue = Utils.castView(view, R.id.continue_button, "field 'mContinue'", Button.class);
    continueButton = view;
    view.setOnClickListener(new PositionCameraContinueClick(this, target));
    target.mDragMeter = Utils.findRequiredViewAsType(source, R.id.drag_meter, "field 'mDragMeter'", DragMeter.class);
    target.mTrackView = Utils.findRequiredViewAsType(source, R.id.track_view, "field 'mTrackView'", ImageView.class);
    target.mTrackStatsColumn = Utils.findRequiredViewAsType(source, R.id.ll_track_stats_column, "field 'mTrackStatsColumn'", LinearLayout.class);
    target.mDragStatsColumn = Utils.findRequiredViewAsType(source, R.id.ll_drag_time_chart, "field 'mDragStatsColumn'", LinearLayout.class);
    target.mLockoutMessage = Utils.findRequiredViewAsType(source, R.id.lockout_message, "field 'mLockoutMessage'", PrimaryFontTextView.class);
    target.mTouringView = Utils.findRequiredViewAsType(source, R.id.touring_view, "field 'mTouringView'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one cleared target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTextureView = null;
    target.mOverlayView = null;
    target.mGaugeLayout = null;
    target.mTouringStatsLayout = null;
    target.mContinue = null;
    target.mDragMeter = null;
    target.mTrackView = null;
    target.mTrackStatsColumn = null;
    target.mDragStatsColumn = null;
    target.mLockoutMessage = null;
    target.mTouringView = null;

    // The listener was built from this binding and the target; clearing it leaves the button
    // holding neither.
    continueButton.setOnClickListener(null);
    continueButton = null;

    this.target = null;
  }
}
