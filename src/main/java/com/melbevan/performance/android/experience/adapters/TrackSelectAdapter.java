/*
 * Lists tracks for selection, with a fixed "add new track" row at position 0. Row n shows track
 * n-1 from a private copy of the list passed to the constructor. The selected row is tracked by
 * row position and starts at the row for the given track id. Clicks go to an optional listener,
 * and a click on a track row also moves the selection and rebinds every row.
 */
package com.melbevan.performance.android.experience.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.TrackSummary;
import com.google.android.apps.auto.sdk.ui.PagedListView;

import java.util.ArrayList;
import java.util.List;

public class TrackSelectAdapter extends RecyclerView.Adapter<TrackSelectAdapter.TrackViewHolder>
                                implements PagedListView.ItemCap {

  /**
   * A value of -1 means no cap on the reported row count.
   */
  private int maxItems = -1;
  /**
   * The count is fixed when the list is copied in the constructor.
   */
  private int trackCount;
  /**
   * This is a row position, one more than the index in `tracks`.
   */
  private int selectedPosition = -1;
  private long trackId = 0;
  List<TrackSummary> tracks;

  public interface OnTrackSelectedListener {

    void onTrackSelected(View view, long trackId);
  }

  //Listen for interaction with the track
  OnTrackSelectedListener listener;

  public TrackSelectAdapter(List<TrackSummary> newTracks, long trackId){
    tracks = new ArrayList<>(newTracks);
    trackCount = tracks.size();
    this.trackId = trackId;
    // For example, with track ids [7, 9] and `trackId` 9, the index is 1 and row 2 is selected. An
    // unknown id yields index 0, which selects row 1.
    selectedPosition = indexOfTrack(tracks, this.trackId)+1;
    notifyDataSetChanged();
  }

  /**
   * A linear scan that returns 0 both when no track matches and when the first track matches.
   */
  public static int indexOfTrack(List<TrackSummary> tracks, long trackId) {
    for (int i = 0; i < tracks.size(); i++) {
      if (tracks.get(i).getId() == trackId) {
        return i;
      }
    }

    return 0;
  }

  public void setListener(
      OnTrackSelectedListener listener) {
    this.listener = listener;
  }

  public static class TrackViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public ImageButton addButton;


    public TrackViewHolder(View itemView) {
      super(itemView);
      nameView    = (TextView)   itemView.findViewById(R.id.track_name);
      addButton   = ((ImageButton) itemView.findViewById(R.id.add_track_button));
    }
  }

  @Override
  public void onViewRecycled(TrackViewHolder holder) {
    super.onViewRecycled(holder);
  }

  @Override
  public void onBindViewHolder(TrackViewHolder holder, int position) {
    if (position == 0) {
      holder.nameView.setText(R.string.add_new_track);
      holder.addButton.setVisibility(View.VISIBLE);
      holder.itemView.setOnClickListener(v-> {
        if (listener != null) {
          // Here the row position, which is always 0, is passed as the track id argument.
          listener.onTrackSelected(v, position);
        }
      });
    } else {
      final long trackId = tracks.get(position - 1).getId();
      holder.nameView.setText(tracks.get(position - 1).getName());
      // Selection state is set on every bind, so a reused view does not keep an old highlight.
      holder.itemView.setSelected(selectedPosition == position);
      holder.addButton.setVisibility(View.INVISIBLE);
      holder.itemView.setOnClickListener(v -> {
        if (listener != null) {
          // The position is read at click time, not captured at bind time. The selection only
          // moves when a listener is set.
          if (selectedPosition != holder.getLayoutPosition()) {
            selectedPosition = holder.getLayoutPosition();
            // A full rebind clears the old highlight and draws the new one.
            notifyDataSetChanged();
          }
          listener.onTrackSelected(v, trackId);
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    // The extra row is the add row. For example, 3 tracks with `maxItems` 2 reports 2 rows.
    int count = trackCount + 1;
    return maxItems < 0 ? count : Math.min(count, maxItems);
  }

  @Override
  public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.item_select_track_list_view, parent, false);

    return new TrackViewHolder(itemView);
  }

  @Override
  public void setMaxItems(int maxItems) {
    this.maxItems = maxItems;
  }

}
