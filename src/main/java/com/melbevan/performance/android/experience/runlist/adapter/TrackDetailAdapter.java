/*
 * Feeds a RecyclerView with one track's details: a map row in portrait, a stats row, then one row
 * per recorded run. attach must follow construction and come before binding. It opens the run
 * database, queries the track's runs and, through reloadData, turns each run into a list of
 * display values keyed by a prefixed run id. getItemViewType picks each row's kind from position
 * and orientation, onCreateViewHolder builds the matching holder, and that holder's bind fills the
 * views. The title editor and the editing and expanded flags are static, so all instances share
 * them, and setEditMode relies on the stats row having been bound.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.LapData;
import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.ui.fragments.SessionListFragment;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;
import com.melbevan.performance.android.experience.ui.utilities.EditTextWrapper;
import com.melbevan.performance.android.experience.ui.utilities.FontUtils;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;
import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrackDetailAdapter extends RecyclerView.Adapter<TrackDetailAdapter.BaseViewHolder> {

    /**
     * View type codes returned by getItemViewType. Being final int fields with constant
     * initializers, they are compile-time constants, which lets onCreateViewHolder use them as
     * switch case labels.
     */
    private final int statsViewType = 0;
    private final int runsViewType = 1;
    private final int mapViewType = 4;
    private OnMapReadyCallback mapCallback;
    /**
     * Initial expanded state handed to each new StatsViewHolder, which copies it into its own
     * static flag; isExpanded reads that flag, not this field.
     */
    private boolean expanded = false;
    /**
     * Set to the map holder while it is attached to the window and cleared when it detaches.
     */
    private MapViewHolder mapHolder;
    /**
     * Ordered keys into runRows, one per run, in cursor order; the run row at position p shows
     * runIds.get(p - 2).
     */
    private List<String> runIds = new ArrayList<>();
    /**
     * Two fixed rows plus one per run; recomputed only by updateItemCount.
     */
    private int itemCount = 0;
    private LayoutInflater inflater;
    private Cursor runCursor;
    private RunDbAdapter database;
    private TrackMetadata track;
    /**
     * Maps each prefixed run id to the row built by buildRunRow.
     */
    private HashMap<String, List<Object>> runRows;
    /**
     * Static, so one editor is shared across all adapter instances; it holds whichever title view
     * the most recent StatsViewHolder.bind found.
     */
    private static EditTextWrapper titleEditor;
    private long trackId;
    private DistanceUnits units;
    private SessionListFragment fragment;

    /**
     * Static flag that gates the title save in setEditMode; it is cleared there after saving, and
     * by clearEditing.
     */
    static boolean editing;

    /**
     * Only stores the track id and units; attach must be called before the adapter is used, since
     * context, inflater and the run data are set there.
     */
    public TrackDetailAdapter(long trackId, DistanceUnits units) {
        super();
        this.trackId = trackId;
        this.units = units;
    }

    /**
     * Order matters: the context must be stored before the database adapter is built from it, and
     * the database must be opened and runCursor queried before reloadData walks the cursor.
     */
    public void attach(FragmentActivity context, TrackMetadata track, OnMapReadyCallback callback, boolean expanded, SessionListFragment fragment) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.track = track;
        this.mapCallback = callback;
        this.database = new RunDbAdapter(this.context);
        database.open();
        this.runCursor = database.queryRunsByTrackIdNoImage(trackId);
        this.expanded = expanded;
        this.fragment = fragment;
        reloadData();
    }

    /**
     * Common base so onBindViewHolder can bind any row kind by position; onAttach and onDetach do
     * nothing by default and are called from the adapter's window attach and detach callbacks.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(int position);

        public void onAttach() {

        }

        public void onDetach() {

        }
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Keeps a reference to the attached map holder and resumes its MapView whenever the row
        // comes on screen.
        if (holder.getItemViewType() == mapViewType) {
            mapHolder = (MapViewHolder) holder;
            mapHolder.resumeMap();
        }
        holder.onAttach();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Replaces the row map without notifying the RecyclerView; reloadData pairs it with setRunIds,
     * which does notify.
     */
    public void setRuns(HashMap<String, List<Object>> runRows) {
        this.runRows = runRows;
    }

    public void setRunIds(List<String> runIds) {
        // The item count is recomputed before notifying so the RecyclerView reads the new size;
        // for example, five run ids give 2 + 5 = 7 items.
        this.runIds = runIds;
        updateItemCount();
        notifyDataSetChanged();
    }
    
    // row layout: run id, title, date, lap count, duration
    private List<Object> buildRunRow(RunHolder run, LapDataDbAdapter database) {
        // Date and duration are formatted here once, so binding only copies stored values; the lap
        // count is the number of lap records for this run on this track, stored as a string.
        List<Object> runRow = new ArrayList<>();
        runRow.add(run.getRunId());
        runRow.add(run.getTitle());
        runRow.add(DateFormat.format("MM/dd/yyyy - hh:mm aa", run.getDateTime()));
        runRow.add(String.valueOf(database.queryByRunAndTrack(run.getRunId(), trackId).getCount()));
        runRow.add(DisplayFormatter.formatDuration(run.getElapsedTimeMs()));
        return runRow;
    }

    public void setEditMode(boolean enabled, boolean discard) {
        // The title is saved only when leaving edit mode (enabled false) after editing began and
        // discard is false. The save updates the in-memory track and the stored title and clears
        // the track's share info. With discard true, the flag stays set.
        if (!enabled && editing && !discard) {
            track.setName(titleEditor.getEditText().getText().toString());
            TrackMetadataDbAdapter trackDb = new TrackMetadataDbAdapter(context);
            trackDb.open();
            trackDb.updateTitle(track.getId(), titleEditor.getEditText().getText().toString());
            trackDb.clearShareInfo(track.getId());
            trackDb.close();
            editing = false;
        }

        // Runs in every case, so titleEditor must already be set by a bound stats row; the label
        // is shown, in white, only while editing is enabled.
        titleEditor.setEnabled(enabled);

        if (enabled) {
            titleEditor.getLabelTextView().setVisibility(View.VISIBLE);
            titleEditor.getLabelTextView().setTextColor(Color.WHITE);
        } else {
            titleEditor.getLabelTextView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Drops the map holder reference when the map row leaves the screen, then lets the holder
        // run its own detach handling.
        if (holder.getItemViewType() == mapViewType) {
            mapHolder = null;
        }
        holder.onDetach();
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        //noinspection StatementWithEmptyBody
        if (holder.getItemViewType() == statsViewType) {

        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 1 is the stats row, and in portrait position 0 is the map. Example in portrait
        // with three runs: five items, where positions 2 to 4 show runs 0 to 2.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && position == 0) {
            return mapViewType;
        } else if (position == 1) {
            return statsViewType;
        } else {
            return runsViewType;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets what its bind needs. The stats holder gets the track, units and
        // expansion state; the runs holder gets the shared row map plus this adapter, so it can
        // read the current runIds. An unknown type yields null.
        switch (viewType) {
            case statsViewType: {
                View v1 = inflater.inflate(R.layout.track_detail_track_stats, null);
                return new StatsViewHolder(v1, track, units, context, trackId, expanded, fragment);
            }
            case runsViewType: {
                View v1 = inflater.inflate(R.layout.track_detail_runs_list, null);
                return new RunsViewHolder(v1, runRows, this, (Activity) context, fragment);
            }
            case mapViewType: {
                View v = inflater.inflate(R.layout.track_detail_track_path, null);
                return new MapViewHolder(v, mapCallback);
            }
        }
        return null;
    }

    /**
     * Reports the static flag in StatsViewHolder, which each new stats holder sets from the
     * adapter's expanded value.
     */
    public boolean isExpanded() {
        return StatsViewHolder.isExpanded();
    }

    public void clearEditing() {
        editing = false;
    }

    /**
     * Closes the cursor and database opened in attach and drops the context. After this, attach
     * must be called again before the adapter is used, since getItemViewType reads the context.
     */
    public void release() {
        if (runCursor != null) {
            runCursor.close();
        }
        if (database != null) {
            database.close();
        }
        database = null;
        runCursor = null;
        track = null;
        inflater = null;
        context = null;
    }

    public EditTextWrapper getTitleEditor() {
        return titleEditor;
    }

    private Context context;

    /**
     * Hosts the Google map row; bind creates the MapView and hands the loaded map to the callback
     * supplied by the adapter.
     */
    private static class MapViewHolder extends BaseViewHolder {

        View view;
        private GoogleMap map;
        private MapView mapView;
        private OnMapReadyCallback mapReadyCallback;

        public MapViewHolder(View itemView, final OnMapReadyCallback callback) {
            super(itemView);
            view = itemView;
            mapReadyCallback = callback;
        }

        @Override
        public void onAttach() {
            super.onAttach();
            if (map != null && mapView != null) {
                mapView.onResume();
            }
        }

        @Override
        void bind(int position) {
            // The MapView is created without saved state each time the row is bound; when the map
            // is ready, it is stored and forwarded to mapReadyCallback.
            MapView boundMapView = (MapView) itemView.findViewById(R.id.mv_google_map);
            boundMapView.onCreate(null);
            boundMapView.getMapAsync(googleMap -> {
                map = googleMap;
                mapReadyCallback.onMapReady(googleMap);
            });

        }

        @Override
        public void onDetach() {
            super.onDetach();
            if (mapView != null) {
                mapView.onPause();
            }
        }

        /**
         * Finds the MapView in the row and resumes it; the adapter calls this each time the map
         * row is attached to the window.
         */
        public void resumeMap() {
            ((MapView)view.findViewById(R.id.mv_google_map)).onResume();
        }
    }

    /**
     * Shows one run per row, with a click-through to that run and an overflow menu for it.
     */
    static class RunsViewHolder extends BaseViewHolder {
        private List<String> runIds;
        private HashMap<String, List<Object>> runRows;
        private View rowView;
        Activity activity;
        PopupMenu popup;
        private TrackDetailAdapter adapter;
        SessionListFragment fragment;

        public RunsViewHolder(View itemView, HashMap<String, List<Object>> runRows, TrackDetailAdapter adapter, Activity activity, SessionListFragment fragment) {
            super(itemView);
            rowView = itemView;
            this.runRows = runRows;
            this.activity = activity;
            this.fragment = fragment;
            this.adapter = adapter;
        }

        @Override
        void bind(int position) {
            // Reads the adapter's current runIds at bind time, so rows follow the latest setRunIds
            // rather than the list present when the holder was built.
            runIds = adapter.runIds;
            TextView name = (TextView) rowView.findViewById(R.id.track_runs_name);
            TextView date = (TextView) rowView.findViewById(R.id.track_runs_date);
            TextView laps = (TextView) rowView.findViewById(R.id.track_runs_laps);
            TextView duration = (TextView) rowView.findViewById(R.id.track_runs_duration);
            // Run rows start after the map and stats rows, so position 2 maps to runIds index 0.
            // The check below keeps index within runIds: with 3 runs, positions 2 to 4 pass (4 - 1
            // <= 3) and position 5 does not.
            int index = position - 2;
            ImageButton overflowButton = (ImageButton) rowView.findViewById(R.id.overflow_button);

            if (index >= 0 && runIds.size() != 0 && position - 1 <= runIds.size()) {
                name.setText((String) (runRows.get(runIds.get(index)).get(1)));
                date.setText((String) (runRows.get(runIds.get(index)).get(2)));
                laps.setText((String) (runRows.get(runIds.get(index)).get(3)));
                duration.setText((String) (runRows.get(runIds.get(index)).get(4)));

                // Element 0 of the row is the run id; it is cast to Long here for the overflow
                // menu listener, while the row click passes it on unchanged.
                final long runId = (Long) runRows.get(runIds.get(index)).get(0);
                itemView.setOnClickListener(v -> FragmentNavigator.navigateTo(15, false, activity, runRows.get(runIds.get(index)).get(0), 10));
                itemView.findViewById(R.id.overflow_button).setOnClickListener(new OverflowMenuClickListener(this, overflowButton, runId));
            }
        }
    }

    /**
     * Fills the track stats card: title editor, location, length and dates, plus the card for the
     * run holding the track's fastest lap, with an expand toggle.
     */
    static class StatsViewHolder extends BaseViewHolder {
        private TrackMetadata track;
        View rootView;
        private DistanceUnits units;
        Context context;
        private long trackId;
        /**
         * Static, so every stats holder and isExpanded share one value, overwritten by each
         * constructor call.
         */
        static boolean expanded;
        SessionListFragment fragment;
        long fastestRunId;

        public StatsViewHolder(View itemView, TrackMetadata track, DistanceUnits units, Context context, long trackId, boolean expanded, SessionListFragment fragment) {
            super(itemView);
            this.rootView = itemView;
            this.track = track;
            this.units = units;
            this.context = context;
            this.trackId = trackId;
            StatsViewHolder.expanded = expanded;
            this.fragment = fragment;

        }

        static boolean isExpanded() {
            return expanded;
        }

        @Override
        void bind(int position) {
            // Publishes this row's title editor to the adapter's static field, which setEditMode
            // and getTitleEditor use; the editor starts disabled with its label hidden.
            titleEditor = (EditTextWrapper) rootView.findViewById(R.id.track_title);
            EditText title = titleEditor.getEditText();
            title.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            titleEditor.setEnabled(false);
            titleEditor.getLabelTextView().setVisibility(View.GONE);
            FontUtils.applyFont(context, titleEditor.getEditText(), "fonts/UnitedSansReg-Medium_TAB.otf");
            TextView trackLocation = (TextView) rootView.findViewById(R.id.track_location);
            TextView trackLength = (TextView) rootView.findViewById(R.id.length_of_track);
            TextView dateCreated = (TextView) rootView.findViewById(R.id.date_created);
            TextView downloadOn = (TextView) rootView.findViewById(R.id.download_on);

            TextView fastestName = (TextView) rootView.findViewById(R.id.track_runs_name_fastest);
            TextView fastestDate = (TextView) rootView.findViewById(R.id.track_runs_date_fastest);
            TextView fastestLaps = (TextView) rootView.findViewById(R.id.track_runs_laps_fastest);
            TextView fastestDuration = (TextView) rootView.findViewById(R.id.track_runs_duration_fastest);
            ImageButton fastestOverflow = (ImageButton) rootView.findViewById(R.id.overflow_button_fastest);
            LinearLayout fastestRun = (LinearLayout) rootView.findViewById(R.id.fastest_run_card);
            TextView downloadOnLabel = (TextView) rootView.findViewById(R.id.download_on_label);
            TextView fastestLabel = (TextView) rootView.findViewById(R.id.fastest_time_label);
            TextView toggleText = (TextView) rootView.findViewById(R.id.button_toggle_text);
            Button toggleButton = (Button) rootView.findViewById(R.id.button_toggle_view);

            title.setText(track.getName());
            trackLocation.setText(track.getLocation());
            trackLength.setText(units.formatDistance((float) track.getLengthMeters()));
            dateCreated.setText(DateFormat.format("MM/dd/yyyy - hh:mm aa", track.getDateTime()));
            downloadOn.setText(DateFormat.format("MM/dd/yyyy - hh:mm aa", track.getEditTime()));
            title.addTextChangedListener(new TitleTextWatcher(this));

            // Both databases stay open through the fastest-run lookup and are closed at the end of
            // bind. The fastest card is filled only when a fastest lap exists and its run is found
            // by id.
            LapDataDbAdapter lapDb = new LapDataDbAdapter(context);
            lapDb.open();
            LapData fastestLap = lapDb.fastestLapForTrack(trackId);
            RunDbAdapter run = new RunDbAdapter(context);
            run.open();
            if (fastestLap != null) {
                fastestRunId = fastestLap.getRunId();
                Cursor runCursor = run.queryRunById(fastestLap.getRunId());
                if (runCursor.getCount() > 0) {
                    RunHolder foundRun = RunHolder.fromCursor(runCursor);
                    fastestName.setText(foundRun.getTitle());
                    fastestDate.setText(DateFormat.format("MM/dd/yyyy - hh:mm aa", foundRun.getDateTime()));
                    fastestLaps.setText(String.valueOf(lapDb.queryByRunAndTrack(foundRun.getRunId(), trackId).getCount()));
                    fastestDuration.setText(DisplayFormatter.formatDuration(foundRun.getElapsedTimeMs()));
                }
                // The card click navigates with fastestRunId, taken from the lap record rather
                // than from the run cursor.
                fastestRun.setOnClickListener(v -> FragmentNavigator.navigateTo(15, false, (Activity)context, fastestRunId, 10));
                fastestOverflow.setOnClickListener(new CardMenuClickListener(this, fastestOverflow));
                runCursor.close();
            }
            // The expanded state shows the download date and switches the toggle to the view-less
            // text with an up arrow. The fastest card is shown only if its name was filled above,
            // so a track with no matching fastest run shows none.
            if (expanded) {
                downloadOnLabel.setVisibility(View.VISIBLE);
                downloadOn.setVisibility(View.VISIBLE);
                toggleText.setText(context.getString(R.string.view_less));
                toggleText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_up, 0);

                if (!fastestName.getText().equals("")) {
                    fastestLabel.setVisibility(View.VISIBLE);
                    fastestRun.setVisibility(View.VISIBLE);
                }
            }
            toggleButton.setOnClickListener(new ExpandToggleListener(this));
            run.close();
            lapDb.close();
        }
    }

    /**
     * Two is the count of fixed rows (map and stats); a null list leaves just those two.
     */
    private void updateItemCount() {
        if (runIds != null) {
            itemCount = 2 + runIds.size();
        } else {
            itemCount = 2;
        }
    }

    /**
     * Rebuilds both collections from runCursor, reading one run per step and advancing after each,
     * with ids given the run_id string prefix. The lap database is opened once for all rows.
     * setRunIds then notifies the RecyclerView, and runCursor is re-queried so a later reload
     * starts from a fresh cursor.
     */
    private void reloadData() {
        runIds = new ArrayList<>();
        runRows = new HashMap<>();

        LapDataDbAdapter lapDb = new LapDataDbAdapter(context);
        lapDb.open();
        RunHolder run;
        for (int i = 0; i < runCursor.getCount(); i++) {
            run = RunHolder.fromCursor(runCursor);
            runIds.add(context.getString(R.string.run_id) + run.getRunId());
            runRows.put(runIds.get(i), buildRunRow(run, lapDb));
            runCursor.moveToNext();
        }

        lapDb.close();
        setRunIds(runIds);
        setRuns(runRows);
        runCursor = database.queryRunsByTrackIdNoImage(trackId);
    }

}
