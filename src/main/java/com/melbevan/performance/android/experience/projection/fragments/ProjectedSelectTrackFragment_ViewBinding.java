/*
 * Connects the track selection layout to its fragment. The constructor assigns the track list,
 * start button, best time row, best time label and generated track view fields, and gives the
 * start button a click listener. unbind nulls all five fields, detaches the listener and drops the
 * target, so the fragment's view fields are unusable afterwards.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.tracks.GeneratedTrackView;
import com.google.android.apps.auto.sdk.ui.PagedListView;

public class ProjectedSelectTrackFragment_ViewBinding<T extends ProjectedSelectTrackFragment> implements Unbinder {
  protected T target;

  private View startTrackButton;

  public ProjectedSelectTrackFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mCarRecyclerView = Utils.findRequiredViewAsType(source, R.id.tracks_recycler_view, "field 'mCarRecyclerView'", PagedListView.class);
    View view;
    // One lookup serves both the mStartTrackButton field and the click listener. castView then
    // fails if that view is not a TextView.
    view = Utils.findRequiredView(source, R.id.start_track_button, "field 'mStartTrackButton' and method 'startTrackButton'");
    target.mStartTrackButton = Utils.castView(view, R.id.start_track_button, "field 'mStartTrackButton'", TextView.class);
    this.startTrackButton = view;
    view.setOnClickListener(new ProjectedSelectTrackStartListener(this, target));
    target.mBestTime = Utils.findRequiredViewAsType(source, R.id.track_detail_layout, "field 'mBestTime'", RelativeLayout.class);
    target.mBestTimeValue = Utils.findRequiredViewAsType(source, R.id.best_time_value, "field 'mBestTimeValue'", TextView.class);
    target.mGeneratedTrackView = Utils.findRequiredViewAsType(source, R.id.trackView, "field 'mGeneratedTrackView'", GeneratedTrackView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so calling it a second time reaches this throw.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }


    target.mCarRecyclerView = null;
    target.mStartTrackButton = null;
    target.mBestTime = null;
    target.mBestTimeValue = null;
    target.mGeneratedTrackView = null;

    startTrackButton.setOnClickListener(null);
    startTrackButton = null;

    this.target = null;
  }
}
