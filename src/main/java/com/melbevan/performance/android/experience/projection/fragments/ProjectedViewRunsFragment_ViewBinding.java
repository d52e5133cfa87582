/*
 * Binds and clears two view fields of a ProjectedViewRunsFragment: the run list and the generated
 * track view. The constructor finds both views under the source view and assigns them to the
 * target. unbind sets them back to null and drops the target.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.tracks.GeneratedTrackView;
import com.google.android.apps.auto.sdk.ui.PagedListView;

public class ProjectedViewRunsFragment_ViewBinding<T extends ProjectedViewRunsFragment> implements Unbinder {
  protected T target;

  public ProjectedViewRunsFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mCarRecyclerView = Utils.findRequiredViewAsType(source, R.id.previous_runs_list, "field 'mCarRecyclerView'", PagedListView.class);
    target.mGeneratedTrackView = Utils.findRequiredViewAsType(source, R.id.draw_track_path_view, "field 'mGeneratedTrackView'", GeneratedTrackView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCarRecyclerView = null;
    target.mGeneratedTrackView = null;

    this.target = null;
  }
}
