/*
 * Binds track metadata rows from a cursor into list rows showing name, distance, date, a location
 * and a path image, and runs a multi-select delete flow. Each bound row view and the track id it
 * shows are kept in two parallel lists, and selectedIds holds the chosen ids, so
 * toggleSelectionMode can show and check the boxes of rows already bound. A delete request goes
 * through the static deleteListener to a confirmation dialog and then to DeleteTracksTask. On
 * completion the task clears the lists, calls the static refresh callbacks and toggles selection
 * mode.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.TrackCoordinatesDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.util.SensorHub;
import com.melbevan.performance.android.experience.importing.GeocodeTask;
import com.melbevan.performance.android.experience.importing.ImageLoaderTask;
import com.melbevan.performance.android.experience.ui.utilities.BooleanStateListener;
import com.melbevan.performance.android.experience.ui.utilities.BooleanValueListener;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;
import com.melbevan.performance.android.experience.ui.utilities.EditSessionListener;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;
import com.melbevan.performance.android.experience.ui.utilities.SimpleCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of tracks
 */
public class TrackListAdapter extends CursorRecyclerAdapter<TrackListAdapter.TrackViewHolder> {
    /**
     * These static callbacks are shared by all instances and called without null checks.
     * selectionListener must be set before any toggle of selection mode, and both refreshers must
     * be set before a delete task completes.
     */
    public static BooleanValueListener selectionListener;
    public static BooleanStateListener deleteListener;
    public static SimpleCallback trackListRefresher;
    public static SimpleCallback trackStoreRefresher;

    Activity activity;
    private DistanceUnits distanceFormatter;

    private GeocodeTask locationTask;
    DeleteTracksTask deleteTask;

    EditSessionListener changeListener;
    TrackActionListener actionListener;

    /**
     * True while rows show checkboxes; a row click then toggles its checkbox instead of opening
     * the track.
     */
    boolean selectionMode = false;
    private TrackMetadataDbAdapter trackStore;

    /**
     * itemViews and itemIds are parallel: index i of itemIds is the track id that the view at
     * index i of itemViews last showed.
     */
    private List<View> itemViews;
    private List<Long> itemIds;
    List<Long> selectedIds;


    public TrackListAdapter(Activity activity, Cursor cursor, TrackActionListener actionListener,
                            EditSessionListener changeListener, TrackMetadataDbAdapter trackStore) {
        super(cursor);
        this.activity = activity;
        this.distanceFormatter = new DistanceUnits(this.activity);
        this.actionListener = actionListener;
        this.changeListener = changeListener;
        this.trackStore = trackStore;

        itemViews = new ArrayList<>();
        itemIds = new ArrayList<>();
        selectedIds = new ArrayList<>();

        // Each new adapter overwrites the static deleteListener, so delete requests reach the most
        // recently built adapter.
        setupDeleteCallback();

    }


    private void setupDeleteCallback() {
        deleteListener = new DeleteRequestCallback(this);
    }

    /**
     * Walks only the rows bound so far. Entering the mode shows each checkbox and checks those
     * whose id is selected; leaving it hides and unchecks them all. Afterwards selectionListener
     * hears the new mode.
     */
    final void toggleSelectionMode() {
        selectionMode = !selectionMode;
        View itemView;
        CheckBox checkbox;
        for (int i = 0; i < itemViews.size(); i++) {
            itemView = itemViews.get(i);
            checkbox = itemView.findViewById(R.id.check_box);
            if (selectionMode) {
                checkbox.setVisibility(View.VISIBLE);
                if (selectedIds.contains(itemIds.get(i))) {
                    checkbox.setChecked(true);
                }
            }
            else {
                checkbox.setVisibility(View.GONE);
                checkbox.setChecked(false);
            }
        }

        selectionListener.onValueChanged(selectionMode);

    }

    @Override
    public void bindViewHolder(final TrackViewHolder holder, Cursor cursor) {

        final TrackMetadata track = TrackMetadata.fromCursor(cursor);
        long trackId = track.getId();

        // Each row view is stored once, paired with the id of the track it currently shows.
        int viewIndex = itemViews.indexOf(holder.itemView);
        if (viewIndex >= 0) {
            // A recycled view keeps its slot and takes the new id, so the two lists grow only with
            // distinct views.
            itemIds.set(viewIndex, trackId);
        }
        else {
            itemViews.add(holder.itemView);
            itemIds.add(trackId);
        }
        // Set the name of the track
        holder.nameText.setText(track.getName());

        // Set the distance text
        holder.distanceText.setText(
                distanceFormatter.formatDistance((float) track.getLengthMeters()));

        // Set the date text
        holder.dateText.setText(DateFormat.format("MM/dd/yyyy - hh:mm aa", track.getDateTime()));

        // Set the location text (use LatLng if start_location isn't found)
        if (track.getLocation() != null && track.getLocation().length() > 0 && !track.getLocation
                ().contentEquals(activity.getString(R.string.NA)))
            holder.locationText.setText(track.getLocation());
        else {
            // With no usable stored location, the track's first coordinate row decides. If one
            // exists, the start is geocoded into the text view in the background; otherwise the
            // text shows NA.
            TrackCoordinatesDbAdapter coordinatesDbAdapter = new TrackCoordinatesDbAdapter
                    (activity);
            coordinatesDbAdapter.open();
            Cursor runPoints = coordinatesDbAdapter.queryFirstForTrack(track.getId());
            if (runPoints.getCount() > 0) {
                // Stored coordinates are scaled by 1E7, so 375000000 becomes 37.5 degrees.
                LatLng startLatLng = new LatLng(
                        track.getLatitudeE7() / 1E7,
                        track.getLongitudeE7() / 1E7);
                try {
                    // Only the latest geocode task is kept in locationTask, so
                    // onDetachedFromRecyclerView can cancel only that one.
                    locationTask = new GeocodeTask(activity, trackStore, trackId);
                    locationTask.execute(new Pair<>(startLatLng, holder.locationText));
                } catch (Exception e) {
                    Log.e("TrackListCursorAdapter", "Oops, something went wrong");
                    e.printStackTrace();
                }
            }
            else {
                holder.locationText.setText(activity.getString(R.string.NA));
            }

            // Cursor and database are closed in both branches.
            runPoints.close();
            coordinatesDbAdapter.close();
        }

        // Load the path image
        ImageLoaderTask imageLoaderTask;
        imageLoaderTask = new ImageLoaderTask(activity, holder.pathView,
                holder.spinner, ((MainActivity) activity).getTrackPath());
        imageLoaderTask.execute("track_List", String.valueOf(trackId));

        // Set the click callback
        holder.itemView.setOnClickListener((View view) -> {
            // Outside selection mode a click navigates to destination 10 with the track id. Inside
            // it, flipping the checkbox fires SelectionToggleListener, which updates selectedIds.
            if (!selectionMode) {
                FragmentNavigator.navigateTo(10,
                        false,
                        activity,
                        track.getId());
            }
            else {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            }
        });

        // Set the long click callback
        holder.itemView.setOnLongClickListener((View view) -> {
            // Returning true consumes the long press, so no ordinary click follows it.
            toggleSelectionMode();
            return true;
        });

        // Recycled views must have their checkbox visibility reset to the current mode.
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);

        }
        else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // The old listener is removed first, so restoring the checked state from selectedIds does
        // not fire it and flip the id of the track this holder showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedIds.contains(track.getId()));
        // set a new one
        holder.checkBox.setOnCheckedChangeListener(new SelectionToggleListener(this, track));

        holder.overflowButton.setOnClickListener(new TrackMenuClickListener(this, holder, trackId));
    }

    /**
     * Deletes each selected track off the main thread, and for each run found for that track calls
     * sensorHub.writeAll with the run id. One SensorHub serves the whole loop and is shut down at
     * the end.
     */
    class DeleteTracksTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            SensorHub sensorHub = new SensorHub(activity);

            for (int i = 0; i < selectedIds.size(); i++) {
                trackStore.deleteTrack(selectedIds.get(i));
                Cursor trackedRunCursor = sensorHub.getLogDatabase().queryRunsByTrackIdNoImage(selectedIds.get(i));
                trackedRunCursor.moveToFirst();
                RunHolder aRun;
                for (int j = 0; j < trackedRunCursor.getCount(); j++) {
                    aRun = RunHolder.fromCursor(trackedRunCursor);
                    sensorHub.writeAll(aRun.getRunId());
                    trackedRunCursor.moveToNext();
                }

            }

            sensorHub.shutdown();

            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {
            // A cancelled delete clears the three lists but neither refreshes nor leaves selection
            // mode.
            selectedIds.clear();
            itemIds.clear();
            itemViews.clear();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The lists are cleared before toggleSelectionMode, so its row loop does nothing and
            // it only flips the mode and notifies selectionListener.
            selectedIds.clear();
            itemIds.clear();
            itemViews.clear();
            trackListRefresher.onComplete();
            trackStoreRefresher.onComplete();
            toggleSelectionMode();
            changeListener.onStart();
        }

    }

    /**
     * Stores the given list itself and turns selection mode on without notifying
     * selectionListener; rows show the state when next bound.
     */
    public void setSelectedIds(List<Long> ids) {
        selectedIds = ids;
        selectionMode = true;
    }

    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // Inflate the view for this row
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself.
        View trackListItemView = inflater.inflate(R.layout.item_track_list_main, parent, false);
        TrackViewHolder holder = new TrackViewHolder(trackListItemView);

        return holder;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // Only a running geocode task is cancelled. An unfinished delete task is cancelled and
        // dropped, which sends it to onCancelled and its list clearing.
        if (locationTask != null && locationTask.getStatus() == AsyncTask.Status.RUNNING) {
            locationTask.cancel(true);
        }

        if (this.deleteTask != null && this.deleteTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.deleteTask.cancel(true);
            this.deleteTask = null;
        }
    }

    // View lookup cache
    public static class TrackViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView distanceText;
        public TextView locationText;
        public TextView dateText;
        public View overflowButton;
        public ImageView pathView;
        public ProgressBar spinner;
        public CheckBox checkBox;
        /**
         * Not looked up from the layout; TrackMenuClickListener creates it on each overflow click.
         */
        public PopupMenu overflowMenu;

        public TrackViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.track_name);
            distanceText = itemView.findViewById(R.id.distance);
            locationText = itemView.findViewById(R.id.track_location);
            dateText = itemView.findViewById(R.id.track_date_added);
            overflowButton = itemView.findViewById(R.id.overflow_button);
            pathView = itemView.findViewById(R.id.track_path_view);
            spinner = itemView.findViewById(R.id.loading_spinner);
            checkBox = itemView.findViewById(R.id.check_box);
        }

    }

    /**
     * Receives the delete and share choices from a row's overflow menu, via TrackMenuItemListener.
     */
    public interface TrackActionListener {
        void delete(long trackId);

        void share(long trackId);
    }

}
