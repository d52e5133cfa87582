/*
 * Shows one run's details as a RecyclerView of exactly three rows, where each row's position is
 * also its view type: 0 holds the map, video and vehicle-data buttons, 1 holds the title, date,
 * mode and lap summary, and 2 holds speed, RPM, lap or drag times and track figures. Each holder
 * opens its own database adapters in bind and closes them before returning. The adapter's own
 * RunDbAdapter is opened when the adapter is attached to the RecyclerView and is used only by
 * setEditable to save an edited title. setup must run before attachment, because
 * onAttachedToRecyclerView builds the inflater and database from the activity. The pending title
 * edit is shared through the static titleEdited flag and titleWrapper field: InfoViewHolder sets
 * them, TitleWatcher raises the flag, and setEditable consumes it.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.LapData;
import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RpmDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.RunStatsHolder;
import com.melbevan.performance.android.experience.storage.RunStatsStore;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.melbevan.performance.android.experience.ui.fragments.RunDetailFragment;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;
import com.melbevan.performance.android.experience.ui.utilities.EditTextWrapper;
import com.melbevan.performance.android.experience.ui.utilities.ViewRecycler;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Also Closeable, so the owner can drop the fragment-related references with close(). The database
 * itself is released separately in onDetachedFromRecyclerView.
 */
public class RunDetailAdapter extends RecyclerView.Adapter<RunDetailAdapter.BaseViewHolder> implements Closeable {
    private LayoutInflater inflater;
    private FragmentActivity activity;
    private RunDbAdapter database;
    /**
     * This same AtomicBoolean instance is handed to InfoViewHolder, so setEditable flips the flag
     * that TitleWatcher reads without rebinding the row.
     */
    private AtomicBoolean editable;
    private AtomicBoolean interactive;
    /**
     * Non-null only while the thumbnail row is attached to the window; resumeMap relies on it.
     */
    private ThumbnailViewHolder thumbnailHolder;

    /**
     * VIEW_TYPE_INFO also serves as ThumbnailViewHolder's "data available" value of dataState, and
     * VIEW_TYPE_THUMBNAILS as its "no data" value.
     */
    public final static Integer VIEW_TYPE_THUMBNAILS = 0, VIEW_TYPE_INFO = 1;
    private final int typeUnused = 6;
    /**
     * Literal case labels for onCreateViewHolder's switch, matching the positions returned by
     * getItemViewType.
     */
    private final int typeZero = 0;
    private final int typeOne = 1;
    private final int typeTwo = 2;
    private int itemCount = 0;
    private DistanceUnits unitFormatter;
    private long runId;
    private int mode;
    private OnMapReadyCallback mapReadyCallback;
    private RunHolder run;
    /**
     * Static, so the flag and the title wrapper are shared across every adapter instance; the most
     * recently bound InfoViewHolder determines which wrapper setEditable updates.
     */
    static boolean titleEdited = false;
    private static EditTextWrapper titleWrapper;

    /**
     * mode is not used by the adapter itself; it is passed to ThumbnailViewHolder and from there
     * into the navigation calls.
     */
    public RunDetailAdapter(long runId, int mode) {
        this.runId = runId;
        this.mode = mode;
    }

    /**
     * The fragment must implement OnMapReadyCallback, or the cast throws ClassCastException. The
     * flags are wrapped in new AtomicBooleans here, so calling setup again replaces the instance
     * that existing holders share.
     */
    public void setup(RunHolder run, RunDetailFragment fragment, boolean editable, boolean interactiveUi) {
        activity = fragment.getActivity();
        mapReadyCallback = (OnMapReadyCallback) fragment;
        this.run = run;
        this.editable = new AtomicBoolean(editable);
        interactive = new AtomicBoolean(interactiveUi);
        unitFormatter = new DistanceUnits(activity);
    }


    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == VIEW_TYPE_THUMBNAILS) {
            thumbnailHolder = (ThumbnailViewHolder) holder;
        }
        holder.onAttach();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Saving happens only when leaving edit mode (status false), a change is pending, and the
     * screen is not landscape. The text is written to the run object and the database, and the
     * global identifiers are cleared. For example, status=false, titleEdited=true and
     * landscape=false saves the title and resets the flag; with landscape=true nothing is saved
     * and the flag stays set. This needs an InfoViewHolder to have been bound (titleWrapper) and
     * the adapter to be attached (database).
     */
    public void setEditable(boolean status, boolean landscape) {
        if (!status && titleEdited && !landscape) {
            run.setTitle(titleWrapper.getEditText().getText().toString());
            database.updateTitle(run.getRunId(), titleWrapper.getEditText().getText().toString());
            database.clearGlobalIdentifiers(run.getRunId());
            titleEdited = false;
        }
        editable.set(status);
        titleWrapper.setEnabled(status);
        // In edit mode the label is shown in white; otherwise the label is hidden and the edited
        // text is drawn in white.
        if (status) {
            titleWrapper.getLabelTextView().setVisibility(View.VISIBLE);
            titleWrapper.getLabelTextView().setTextColor(Color.WHITE);
        } else {
            titleWrapper.getLabelTextView().setVisibility(View.GONE);
            titleWrapper.getEditText().setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getItemViewType() == VIEW_TYPE_THUMBNAILS) {
            thumbnailHolder = null;
        }
        holder.onDetach();
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        holder.onRecycle();
    }

    @Override
    public void close() throws java.io.IOException {
        activity = null;
        mapReadyCallback = null;
        run = null;
        editable = null;
        interactive = null;
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at three, one row per view type, whatever the run contains.
        itemCount = 3;
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to thumbnails, 1 to info and 2 to stats.
        return position;
    }

    /**
     * Discards a pending title edit, so the next setEditable(false) writes nothing.
     */
    public void clearTitleEdited() {
        titleEdited = false;
    }

    public boolean isEditable() {
        return editable.get();
    }

    public boolean isInteractive() {
        return interactive.get();
    }

    /**
     * Does nothing when the thumbnail row is not attached or its map has not been created yet.
     */
    public void resumeMap() {
        if (thumbnailHolder != null) {
            thumbnailHolder.getMapView().onResume();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Both the inflater and the database come from the activity stored by setup, so setup must
        // already have run. onDetachedFromRecyclerView releases both.
        inflater = LayoutInflater.from(activity);
        RunDbAdapter dbAdapter = new RunDbAdapter(activity);
        dbAdapter.open();
        database = dbAdapter;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        View view;
        // viewType equals the row position, so each of the three positions creates a different
        // holder type.
        switch (viewType) {
            case typeZero:
                view = inflater.inflate(R.layout.run_detail_thumbnails,
                        parent, false);
                viewHolder = new ThumbnailViewHolder(view, runId, activity, mapReadyCallback, mode);
                break;
            case typeOne:
                view = inflater.inflate(R.layout.run_detail_info_block, parent, false);
                viewHolder = new InfoViewHolder(view, runId, editable);
                break;
            case typeTwo:
                view = inflater.inflate(R.layout.run_detail_run_stats, parent, false);
                viewHolder = new StatsViewHolder(view, runId, activity);
                break;
            case typeUnused:
                break;

        }
        return viewHolder;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        inflater = null;
        // Guarded against null so a detach without a matching attach, or a repeated detach, does
        // not close the database twice.
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * The adapter forwards window attach, detach and recycle events to these hooks; subclasses
     * override only the ones they need.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);

        }

        public void onAttach() {
            // Do nothing by default   
        }

        abstract void bind(int position);

        public void onDetach() {
            // Do nothing by default
        }

        public void onRecycle() {
            // Do nothing by default   
        }
    }

    /**
     * Static nested class, so it keeps its own run id, activity and mode. The click listeners in
     * this package read its package-visible fields: activity, runId, dataState and mode.
     */
    public static class ThumbnailViewHolder extends BaseViewHolder {
        private MapView mapView;
        long runId;
        private GoogleMap googleMap;
        private boolean videoThumbnailSet = false;
        private FragmentManager fragmentManager;
        FragmentActivity activity;
        private OnMapReadyCallback mapReadyCallback;
        /**
         * Starts as VIEW_TYPE_INFO (1), meaning location and speed data exist; bind lowers it to
         * VIEW_TYPE_THUMBNAILS (0) when either is missing.
         */
        int dataState = VIEW_TYPE_INFO;
        int mode;


        public ThumbnailViewHolder(View itemView, long runIdIn, FragmentActivity activity, OnMapReadyCallback mapReadyCallback, int mode) {
            super(itemView);
            runId = runIdIn;
            fragmentManager = activity.getSupportFragmentManager();
            this.activity = activity;
            this.mapReadyCallback = mapReadyCallback;
            this.mode = mode;
        }

        @Override
        public void onAttach() {
            super.onAttach();
            if (googleMap != null && mapView != null) {
                mapView.onResume();
            }
        }

        @Override
        void bind(int position) {
            boolean hasVideo;

            RunDbAdapter database = new RunDbAdapter(itemView.getContext());
            database.open();
            RunHolder run = RunHolder.fromCursor(database.queryRunByIdNoImage(runId));
            database.close();
            mapView = (MapView) itemView.findViewById(R.id.mv_run_detail);
            // Created with no saved state, so the map starts fresh on every bind.
            mapView.onCreate(null);
            // The map is stored for onAttach and handed to the fragment's own onMapReady.
            mapView.getMapAsync((GoogleMap googleMap) -> {
                this.googleMap = googleMap;
                mapReadyCallback.onMapReady(googleMap);
            });
            LocationDataStore locationDataStore = new LocationDataStore(itemView.getContext());
            locationDataStore.open();
            Cursor dataCursor = locationDataStore.queryFirst(runId);
            SpeedDataDbAdapter speedDb = new SpeedDataDbAdapter(itemView.getContext());
            speedDb.open();
            Cursor maxSpeed = speedDb.queryMaxSpeedByRunId(runId);
            // Data counts as missing when the first-location query returns no rows or the run's
            // maximum speed is 0. For example, 40 location rows with a maximum speed of 0 still
            // greys the buttons.
            if (dataCursor.getCount() < 1 || maxSpeed.getInt(0) == 0) {
                dataState = VIEW_TYPE_THUMBNAILS;
            }
            dataCursor.close();
            locationDataStore.close();
            maxSpeed.close();
            speedDb.close();
            ImageButton placeHolder = (ImageButton) itemView.findViewById(R.id.iv_map_placeholder);
            placeHolder.setOnClickListener(new ThumbnailClickListener(this));
            if (dataState != VIEW_TYPE_INFO) {
                placeHolder.setImageDrawable(activity.getDrawable(R.drawable.ic_map_review_grey));
            }
            placeHolder = (ImageButton) itemView.findViewById(R.id.iv_video_thumbnail);
            // hasVideo is read here, before run is closed below; the listener keeps the same
            // RunHolder for its tap check.
            placeHolder.setOnClickListener(new VideoClickListener(this,run));
            hasVideo=run.hasVideo();
            if (!hasVideo) {
                placeHolder.setImageDrawable(activity.getDrawable(R.drawable.ic_playback_novideo_grey));
            }
            // Any failure while closing the run is ignored so the rest of the buttons still get
            // bound.
            try {
                run.close();
            } catch (Exception e) {
                //database null
            }
            placeHolder = (ImageButton) itemView.findViewById(R.id.iv_graph_placeholder);
            placeHolder.setOnClickListener(new VehicleDataClickListener(this));
            if (dataState != VIEW_TYPE_INFO) {
                placeHolder.setImageDrawable(activity.getDrawable(R.drawable.ic_data_review_grey));
            }

        }

        @Override
        public void onDetach() {
            super.onDetach();

            if (mapView != null) {
                mapView.onPause();
            }
        }

        @Override
        public void onRecycle() {
            super.onRecycle();
            googleMap = null;
            if (mapView != null) {
                mapView.setOnTouchListener(null);
                mapView.onDestroy();
                mapView = null;//TODO: should this be done on detach?
            }
            if (videoThumbnailSet) {
                ImageView thumbnailView = (ImageView) itemView.findViewById(R.id.iv_video_thumbnail);
                thumbnailView.setOnTouchListener(null);
                ViewRecycler.recycle(thumbnailView);
            }
            itemView.findViewById(R.id.iv_graph_placeholder).setOnTouchListener(null);
        }

        public MapView getMapView() {
            return mapView;
        }
    }

    /**
     * An inner class rather than a static one, because bind uses the outer activity and writes the
     * shared static titleWrapper.
     */
    class InfoViewHolder extends BaseViewHolder {
        private RunHolder run;
        private TextView titleEdit, dateTimeView, modeView, lapsView, avgTimeView;
        private ImageView modeIcon;
        private LayoutInflater inflater;
        private ImageView trackIcon;
        private TableRow labelRow, dragRow, siRow;
        private boolean trackIconShown = false, modeIconShown = false;
        private AtomicBoolean editable;
        private TableLayout lapTable;
        private long runId;

        public InfoViewHolder(View itemView, long runId, AtomicBoolean editable) {
            super(itemView);
            this.editable = editable;
            this.runId = runId;
        }

        @Override
        void bind(int position) {
            RunDbAdapter database = new RunDbAdapter(itemView.getContext());
            database.open();
            run = RunHolder.fromCursor(database.queryRunByIdNoImage(runId));
            database.close();
            titleWrapper = (EditTextWrapper) itemView.findViewById(R.id.run_title);
            titleEdit = titleWrapper.getEditText();
            titleEdit.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            titleWrapper.setEnabled(false);
            titleWrapper.getLabelTextView().setVisibility(View.GONE);
            dateTimeView = (TextView) itemView.findViewById(R.id.run_date_time);
            modeView = (TextView) itemView.findViewById(R.id.run_mode);
            lapsView = (TextView) itemView.findViewById(R.id.run_laps);
            avgTimeView = (TextView) itemView.findViewById(R.id.run_avg_time);
            // The watcher is added before setText, so the initial setText also reaches it; it
            // marks an edit only if the shared editable flag is already true.
            titleEdit.addTextChangedListener(new TitleWatcher(this));
            titleEdit.setText(run.getTitle());
            // The pattern gives a two-digit month/day/year, a dash, then 12-hour time with an
            // AM/PM marker.
            dateTimeView.setText(DateFormat.format("MM/dd/yyyy - hh:mm aa", run.getDateTime()));
            // Mode 0 is touring, 1 is track (which also reveals the laps and average-time block
            // and sets the track icon), and 2 is drag; any other value shows the NA string.
            switch (run.getRunMode()) {
                case 0:
                    modeView.setText(R.string.label_touring_mode);
                    break;
                case 1:
                    modeView.setText(R.string.label_track_mode);
                    itemView.findViewById(R.id.laps_and_avg_time).setVisibility(View.VISIBLE);
                    ((ImageView) itemView.findViewById(R.id.ic_mode)).setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_mode_track, null));
                    break;
                case 2:
                    modeView.setText(R.string.label_drag_mode);
                    ((ImageView) itemView.findViewById(R.id.ic_mode)).setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_mode_drag, null));
                    break;
                default:
                    modeView.setText(R.string.NA);
                    break;
            }
            LapDataDbAdapter database1 = new LapDataDbAdapter(activity);
            database1.open();
            Cursor lapCursor = database1.queryByRunAndTrack(run.getRunId(), run.getTrackId());
            // Laps are counted for this run on its own track. The label uses the singular string
            // only for exactly 1 lap: 1 gives "1 " plus lap_lower, 3 gives "3 " plus laps_label.
            int laps = lapCursor.getCount();

            lapsView.setText(String.valueOf(laps) + " " + ((laps == 1) ? activity.getString(R.string.lap_lower) : activity.getString(R.string.laps_label)));
            // The average duration is queried only when at least one lap exists; otherwise the NA
            // string is shown.
            if (laps > 0) {
                avgTimeView.setText(DisplayFormatter.formatElapsedTime(database1.averageDurationByRun(runId)));

            } else {
                avgTimeView.setText(activity.getString(R.string.NA));
            }
            database1.close();
        }

        @Override
        public void onRecycle() {
            super.onRecycle();
            inflater = null;
            if (run != null) {
                try {
                    run.close();
                } catch (Exception e) {

                }
                run = null;
            }
            if (modeIconShown) {
                ViewRecycler.recycle(modeIcon);
            }
            if (trackIconShown) {
                ViewRecycler.recycle(trackIcon);
            }
            labelRow = null;
            lapTable = null;
            dragRow = null;
            siRow = null;
        }
    }

    /**
     * Static nested class; it keeps its own activity and builds its own DistanceUnits in bind
     * rather than using the adapter's.
     */
    static class StatsViewHolder extends BaseViewHolder {
        private RunHolder run;
        private long runId;
        private DistanceUnits unitFormatter;
        private FragmentActivity activity;
        public StatsViewHolder(View itemView, long runId, FragmentActivity activity) {
            super(itemView);
            this.runId = runId;
            this.activity = activity;
        }

        /**
         * Appends a row of imperial drag times read from the run's stats. A cell is filled only
         * when its time is greater than 0, so unrecorded times keep whatever text the layout
         * defines.
         */
        private void addDragRow() {
            TableLayout lapTable = (TableLayout) itemView.findViewById(R.id.lap_table);
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            RunStatsStore runStatsStore = new RunStatsStore(itemView.getContext());
            runStatsStore.open();
            RunStatsHolder dragInfo = RunStatsHolder.fromCursor(runStatsStore.findByRunId(runId));
            runStatsStore.close();
            TableRow dragRow = (TableRow) inflater.inflate(R.layout.run_detail_run_drag_row, null);
            TextView zeroSixty = (TextView) dragRow.findViewById(R.id.zero_sixty);
            if (dragInfo.getDrag0To60MphMs() > 0) {
                zeroSixty.setText(DisplayFormatter.formatTimestamp(dragInfo.getDrag0To60MphMs()));
            }
            TextView zeroHundred = (TextView) dragRow.findViewById(R.id.zero_hundred);
            if (dragInfo.getDrag0To100MphMs() > 0) {
                zeroHundred.setText(DisplayFormatter.formatTimestamp(dragInfo.getDrag0To100MphMs()));
            }

            TextView zeroTwoHundred = (TextView) dragRow.findViewById(R.id.zero_twohundred);
            if (dragInfo.getDrag0To200MphMs() > 0) {
                zeroTwoHundred.setText(DisplayFormatter.formatTimestamp(dragInfo.getDrag0To200MphMs()));
            }

            TextView zeroHundredZero = (TextView) dragRow.findViewById(R.id.zero_hundred_zero);
            if (dragInfo.getDrag0To100To0MphMs() > 0) {
                zeroHundredZero.setText(DisplayFormatter.formatTimestamp(dragInfo.getDrag0To100To0MphMs()));
            }
            TextView quarterMile = (TextView) dragRow.findViewById(R.id.quarter_mile);
            if (dragInfo.getDrag1To4MileMs() > 0) {
                quarterMile.setText(DisplayFormatter.formatTimestamp(dragInfo.getDrag1To4MileMs()));
            }
            lapTable.addView(dragRow);
        }

        /**
         * The metric counterpart of addDragRow, showing km/h and 400 m drag times under the same
         * greater-than-0 rule.
         */
        private void addSiRow() {
            TableLayout lapTable = (TableLayout) itemView.findViewById(R.id.lap_table);
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            RunStatsStore runStatsStore = new RunStatsStore(itemView.getContext());
            runStatsStore.open();
            RunStatsHolder dragInfo = RunStatsHolder.fromCursor(runStatsStore.findByRunId(runId));
            runStatsStore.close();
            TableRow siRow = (TableRow) inflater.inflate(R.layout.run_detail_run_drag_row_si, null);
            TextView zeroHundred = (TextView) siRow.findViewById(R.id.zero_hundred_kph);
            if (dragInfo.getDrag0To100KphMs() > 0) {
                zeroHundred.setText(DisplayFormatter.formatTimestamp(dragInfo.getDrag0To100KphMs()));
            }
            TextView zeroTwoHundred = (TextView) siRow.findViewById(R.id.zero_twohundred_kph);
            if (dragInfo.getDrag0To200KphMs() > 0) {
                zeroTwoHundred.setText(DisplayFormatter.formatTimestamp(dragInfo.getDrag0To200KphMs()));
            }
            TextView zeroThreeHundred = (TextView) siRow.findViewById(R.id.zero_threehundred_kph);
            if (dragInfo.getDrag0To300KphMs() > 0) {
                zeroThreeHundred.setText(DisplayFormatter.formatTimestamp(dragInfo.getDrag0To300KphMs()));
            }
            TextView zeroTwoHundredZero = (TextView) siRow.findViewById(R.id.zero_twohundred_zero_kph);
            if (dragInfo.getDrag0To200To0KphMs() > 0) {
                zeroTwoHundredZero.setText(DisplayFormatter.formatTimestamp(dragInfo.getDrag0To200To0KphMs()));
            }
            TextView quarterKilometer = (TextView) siRow.findViewById(R.id.four_hundred_meters);
            if (dragInfo.getDrag400MetersMs() > 0) {
                quarterKilometer.setText(DisplayFormatter.formatTimestamp(dragInfo.getDrag400MetersMs()));
            }
            lapTable.addView(siRow);
        }

        /**
         * Rebuilds the lap table from scratch, taking one of three branches: a track with recorded
         * laps, a track without laps, or no track at all. It reads unitFormatter, so bind must set
         * that field before calling here.
         */
        private void bindLaps() {
            TableLayout lapTable = (TableLayout) itemView.findViewById(R.id.lap_table);
            lapTable.removeAllViews();
            LapDataDbAdapter lapDb = new LapDataDbAdapter(itemView.getContext());
            lapDb.open();
            Cursor lapData = lapDb.queryByRun(runId);
            lapData.moveToFirst();
            TableRow labelRow;
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            // Lap rows are listed only when the run has a track id above 0 and the lap query
            // returned rows.
            if (run.getTrackId() > 0 && lapData.getCount() > 0) {// have track and track mode
                labelRow = (TableRow) inflater.inflate(R.layout.run_detail_lap_label_row, null);
                lapTable.addView(labelRow);
                TableRow fastestLapRow = null;
                long fastestLap = -1;
                LapData trackLap = lapDb.fastestLapForTrack(run.getTrackId());
                // Lap numbers start at 1, and the cursor advances once per row, so row i shows the
                // i-th cursor row.
                for (int i = 1; i < lapData.getCount() + 1; i++) {
                    TableRow lapRow = (TableRow) inflater.inflate(R.layout.run_detail_lap_row, null);
                    ((TextView) lapRow.findViewById(R.id.lap_number)).setText(String.valueOf(i) + ".");
                    ((TextView) lapRow.findViewById(R.id.lap_time))
                            .setText(DisplayFormatter.formatElapsedTime(lapData.getLong(lapData.getColumnIndex("duration_micros"))));
                    // Keeps the row with the smallest duration_micros. A strict comparison means
                    // ties keep the earlier lap: durations of 62, 60 and 60 seconds mark lap 2 as
                    // best.
                    if (fastestLap == -1 || fastestLap > lapData.getLong(lapData.getColumnIndex("duration_micros"))) {
                        fastestLap = lapData.getLong(lapData.getColumnIndex("duration_micros"));
                        fastestLapRow = lapRow;
                    }
                    lapTable.addView(lapRow);
                    lapData.moveToNext();
                }
                if (fastestLapRow != null) {
                    fastestLapRow.findViewById(R.id.best_lap_label).setVisibility(View.VISIBLE);
                }
                ((TextView) itemView.findViewById(R.id.best_track_time))
                        .setText(DisplayFormatter.formatElapsedTime(trackLap
                                .getDurationMicros()));
                lapDb.close();
                lapData.close();
            } else if (run.getTrackId() > 0) {//has track but touring mode no laps
                TrackMetadataDbAdapter database2 = new TrackMetadataDbAdapter(itemView.getContext());
                database2.open();
                try {//might be null
                    TrackMetadata trackData = TrackMetadata.fromCursor(database2
                            .querySummaryById(run.getTrackId()));
                    TableRow trackRow = (TableRow) inflater.inflate(R.layout.run_detail_track_no_laps_row, lapTable, false);
                    ((TextView) trackRow.findViewById(R.id.track_length)).setText(unitFormatter.formatDistance(
                            (float) trackData.getLengthMeters()));
                    ((TextView) trackRow.findViewById(R.id.track_duration))
                            .setText(DisplayFormatter.formatElapsedHms(database2.getDurationSeconds(run
                                    .getTrackId()) * 1000));
                    ((LinearLayout) itemView.findViewById(R.id.track_stats_view)).setVisibility(View.GONE);
                    lapTable.addView(trackRow);
                } catch (Exception e) {
                    Log.e("RunDetailAdapter", "We have a run with an invalid track_id: " + run.getTrackId() + " error!", e);
                }
                database2.close();
            } else {
                // Without a track, only drag mode (2) fills the table, choosing imperial or metric
                // rows from the unit setting; every other mode hides the table.
                if (run.getRunMode() == 2) {
                    if (unitFormatter.isImperial()) {
                        addDragRow();
                    } else {
                        addSiRow();
                    }
                } else {
                    lapTable.setVisibility(View.GONE);// no track, no drag
                }
            }
        }

        @Override
        void bind(int position) {
            RunDbAdapter database = new RunDbAdapter(itemView.getContext());
            database.open();
            run = RunHolder.fromCursor(database.queryRunByIdNoImage(runId));
            database.close();
            unitFormatter = new DistanceUnits(itemView.getContext());
            SpeedDataDbAdapter speedDatabase = new SpeedDataDbAdapter(itemView.getContext());
            speedDatabase.open();
            ((TextView) itemView.findViewById(R.id.max_speed)).setText(unitFormatter.formatSpeedLong(speedDatabase.queryMaxSpeedByRunId(runId).getLong(0)));
            speedDatabase.close();
            RpmDataStore rpmDatabase = new RpmDataStore(itemView.getContext());
            rpmDatabase.open();
            ((TextView) itemView.findViewById(R.id.max_rpm)).setText(String.valueOf(rpmDatabase.getMaxRpm(runId)));
            rpmDatabase.close();
            bindLaps();
            long trackId = run.getTrackId();
            // A track id of 0 means no track, so the track stats block is hidden.
            if (trackId == 0) {
                ((LinearLayout) itemView.findViewById(R.id.track_stats_view)).setVisibility(View.GONE);
            } else {
                TextView trackLengthValue = (TextView) itemView.findViewById(R.id.track_length_value);
                TrackMetadataDbAdapter database1 = new TrackMetadataDbAdapter(activity);
                database1.open();
                TrackMetadata trackData = TrackMetadata.fromCursor(database1.querySummaryById(run.getTrackId()));
                // A stored length of 0 or less asks the database to recompute the track length.
                if (trackData.getLengthMeters() <= 0) {
                    database1.recomputeLength(run.getTrackId());
                }
                trackLengthValue.setText(unitFormatter.formatDistance(
                        (float) trackData.getLengthMeters()));
                database1.close();
            }
            ((TextView) itemView.findViewById(R.id.run_length)).setText(unitFormatter.formatDistance(run.getLengthMeters()));
            ((TextView) itemView.findViewById(R.id.run_duration)).setText(DisplayFormatter.formatElapsedHms(run.getElapsedTimeMs()));

        }

        @Override
        public void onRecycle() {
            super.onRecycle();
            if (run != null) {
                try {
                    run.close();
                } catch (Exception e) {

                }
                run = null;
            }
        }
    }

    /**
     * Only onTextChanged acts. It raises the shared static flag while the holder's editable flag
     * is true, and setEditable(false) then saves the title.
     */
    private static class TitleWatcher implements TextWatcher {
        private InfoViewHolder holder;

        TitleWatcher(InfoViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // This space intentionally left blank   
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (holder.editable.get()) {
                titleEdited = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // This space intentionally left blank   
        }
    }

    /**
     * Returns null until an InfoViewHolder has been bound in some adapter instance.
     */
    public EditTextWrapper getTitleWrapper() {
        return titleWrapper;
    }
}
