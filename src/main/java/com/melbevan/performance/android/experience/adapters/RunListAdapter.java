/*
 * Shows runs from a cursor as a list with an optional row cap, where each row shows the run's
 * title and starts a background load of its path image. Binding a row reads a `RunHolder` from the
 * cursor and turns its run mode and track id into one of three review modes. A tap on the row then
 * opens the matching review fragment in the activity's main container. `setMaxItems` and
 * `getItemCount` share `maxItems`, which limits how many rows the list reports.
 */
package com.melbevan.performance.android.experience.adapters;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.projection.connection.ProjectionActivity;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.projection.fragments.LockoutFragment;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedRunReviewDragFragment;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedRunReviewTouringFragment;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedRunReviewTrackFragment;
import com.melbevan.performance.android.experience.runlist.adapter.CursorRecyclerAdapter;
import com.melbevan.performance.android.experience.importing.ImageLoaderTask;
import com.google.android.apps.auto.sdk.ui.PagedListView;

import java.io.IOException;

public class RunListAdapter
    extends CursorRecyclerAdapter<RunListAdapter.RunViewHolder>
    implements PagedListView.ItemCap {

  /**
   * A value of -1 means no cap; it stays that way until `setMaxItems` is called.
   */
  private int maxItems = -1;
  private ProjectionActivity activity;
  /**
   * These internal codes are only switch labels for `openRunReview` and differ from the run mode
   * values read in `bindViewHolder`: run mode 2 maps to `dragMode` (3).
   */
  private final int touringMode = 1;
  private final int trackMode = 2;
  private final int dragMode = 3;

  private int selectedMode = -1;

  public RunListAdapter(ProjectionActivity activity, Cursor c) {
    super(c);

    this.activity = activity;
  }

  /**
   * An unknown mode returns before any transaction starts. The back stack entry lets Back return
   * to the run list.
   */
  private void openRunReview(long id, int mode) {
    LockoutFragment newFragment;

    switch (mode) {
      case dragMode:
        newFragment = ProjectedRunReviewDragFragment.newInstanceForRun(id);
        break;
      case touringMode:
        newFragment = ProjectedRunReviewTouringFragment.newInstance(id);
        break;
      case trackMode:
        newFragment = ProjectedRunReviewTrackFragment.newInstance(id);
        break;
      default:
        return;
    }

    activity.getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.main_container, newFragment)
        .addToBackStack(null)
        .commit();
  }

  /**
   * The holder keeps its image task so a later bind of the same view can cancel it.
   */
  public static class RunViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public ImageLoaderTask pathLoadTask = null;

    public RunViewHolder(View itemView) {
      super(itemView);

      nameView = (TextView) itemView.findViewById(R.id.run_name);
    }
  }

  @Override
  public void bindViewHolder(RunViewHolder holder, Cursor cursor) {
    // Values needed after `item.close()` are copied into locals first, because the click listener
    // uses them later.
    RunHolder item = RunHolder.fromCursor(cursor);

    final long runId = item.getRunId();
    holder.nameView.setText(item.getTitle());

    // Pick the review screen that matches the run's mode.
    int mode;
    // For example, run mode 1 with track id 5 gives `trackMode`, while run mode 1 with track id 0
    // gives `touringMode`. Run mode 2 gives `dragMode`, and any other mode falls back to touring.
    if (item.getRunMode() == 1 &&
        item.getTrackId() > 0) {
      mode = trackMode;
    } else if (item.getRunMode() == 2) {
      mode = dragMode;
    } else {
      mode = touringMode;
    }
    try {
      item.close();
    } catch (IOException e) {
      // Failures while closing are ignored.
    }

    // The lambda needs an effectively final copy of `mode`.
    final int lambdaMode = mode;
    holder.itemView.setOnClickListener(
        v -> openRunReview(runId, lambdaMode));

    ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.run_path_view);
    // Clearing the image keeps a reused row from showing the previous run's path while the new one
    // loads.
    imageView.setImageDrawable(null);

    ProgressBar progressBar = (ProgressBar) holder.itemView.findViewById(R.id.loading_spinner);
    if (imageView != null) {
      // Stops the load started when this holder showed an earlier row.
      if (holder.pathLoadTask != null) {
        holder.pathLoadTask.cancel(true);
      }

      holder.pathLoadTask = new ImageLoaderTask(activity.getBaseContext(), imageView,
          progressBar, activity.getTrackProvider());
      holder.pathLoadTask.execute("projected_view_runs_list", String.valueOf(runId));
    }
  }

  @Override
  public RunViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_projected_view_runs_view, parent, false);

    return new RunViewHolder(itemView);
  }

  @Override
  public void setMaxItems(int maxItems) {
    this.maxItems = maxItems;
  }

  @Override
  public int getItemCount() {
    int count = super.getItemCount();
    // For example, a 12-row cursor with `maxItems` 5 reports 5 rows, and with `maxItems` -1 it
    // reports 12.
    return maxItems < 0 ? count : Math.min(count, maxItems);
  }

}
