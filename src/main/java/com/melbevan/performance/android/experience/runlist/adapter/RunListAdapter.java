/*
 * Binds each row of a run cursor to a card showing title, driver, distance, date and location, and
 * starts background work for the track image and, when needed, a geocoded place name. Next to the
 * cursor it keeps two parallel lists: the item views seen while binding and the run id each one
 * shows. toggleSelectionMode walks these lists to show or hide every checkbox. Selection state
 * lives in selectionMode and selectedRunIds, which the package's listener classes read and change
 * directly. The static selectionListener and afterDeleteListener must be assigned before a mode
 * toggle or a finished delete, because both are called without a null check.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.app.Activity;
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
import com.melbevan.performance.android.experience.importing.GeocodeTask;
import com.melbevan.performance.android.experience.importing.ImageLoaderTask;
import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.UserData;
import com.melbevan.performance.android.experience.storage.UserDataStore;
import com.melbevan.performance.android.experience.ui.utilities.BooleanStateListener;
import com.melbevan.performance.android.experience.ui.utilities.BooleanValueListener;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;
import com.melbevan.performance.android.experience.ui.utilities.EditSessionListener;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;
import com.melbevan.performance.android.experience.ui.utilities.SimpleCallback;
import com.melbevan.performance.android.experience.util.SensorHub;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter to populate the cards for the recorded runs.
 */
public class RunListAdapter extends CursorRecyclerAdapter<RunListAdapter.RunViewHolder> {
    // region Members

    public static BooleanStateListener deleteRequestListener;
    /**
     * Called on every toggleSelectionMode with the new mode.
     */
    public static BooleanValueListener selectionListener;
    /**
     * Called from DeleteSelectedRunsTask.onPostExecute once the background loop ends without
     * cancellation.
     */
    public static SimpleCallback afterDeleteListener;

    /**
     * Parallel to runIds: entry i is a view recorded in bindViewHolder, and runIds entry i is the
     * run it currently shows.
     */
    private List<View> itemViews;
    private List<Long> runIds;
    /**
     * Ids of the checked runs. SelectionCheckListener adds and removes entries, and
     * enterSelectionMode can swap in a whole new list.
     */
    List<Long> selectedRunIds;
    boolean selectionMode = false;

    Activity activity;
    RunActionListener actionListener;
    DistanceUnits distanceFormatter;
    EditSessionListener refreshListener;
    private GeocodeTask locationTask;
    /**
     * Cancelled and set to null in onDetachedFromRecyclerView if it has not finished.
     */
    DeleteSelectedRunsTask deleteTask;
    private RunDbAdapter cursorHelper;
    // endregion

    public RunListAdapter(Activity activity, Cursor c, RunActionListener actionListener, EditSessionListener refreshListener, RunDbAdapter cursorHelper) {
        super(c);
        this.activity = activity;
        distanceFormatter = new DistanceUnits(this.activity);
        this.actionListener = actionListener;
        this.refreshListener = refreshListener;
        this.cursorHelper = cursorHelper;
        itemViews = new ArrayList<>();
        runIds = new ArrayList<>();
        selectedRunIds = new ArrayList<>();
        initListeners();
    }

    private void initListeners() {
        // The field is static, so each new adapter replaces the listener installed by the previous
        // one.
        deleteRequestListener = new DeleteRequestListener(this);
    }

    /**
     * Flips the mode, then updates the checkbox of every recorded view. Entering shows each box
     * and checks those whose run is selected. Leaving hides and unchecks each box, and unchecking
     * a checked box fires its SelectionCheckListener, which takes that run out of selectedRunIds.
     */
    final void toggleSelectionMode() {
        selectionMode = !selectionMode;
        for (int i = 0; i < itemViews.size(); i++) {
            CheckBox ch = itemViews.get(i).findViewById(R.id.check_box);
            if (selectionMode) {
                ch.setVisibility(View.VISIBLE);
                if (selectedRunIds.contains(runIds.get(i))) {
                    ch.setChecked(true);
                }
            } else {
                ch.setVisibility(View.GONE);
                ch.setChecked(false);
            }
        }
        selectionListener.onValueChanged(selectionMode);
    }



    @Override
    public void bindViewHolder(RunViewHolder holder, Cursor c) {
        RunHolder run = RunHolder.fromCursor(c);

        holder.nameView.setText(run.getTitle());
        long runId = run.getRunId();
        // An entry is added only when the lists are no longer than the cursor position. For
        // example, binding position 3 with 3 views recorded appends a fourth, while binding
        // position 1 adds nothing. List indexes therefore follow binding order, not adapter
        // positions.
        if (itemViews.size() <= c.getPosition()) {
            itemViews.add(holder.itemView);
            runIds.add(run.getRunId());
        }
        // A recorded view's run id follows the run it is currently bound to.
        for (int i = 0; i < itemViews.size(); i++) {
            if (itemViews.get(i) == holder.itemView) {
                runIds.set(i, runId);
            }
        }

        // A UserDataStore is opened and closed on each bind for the driver lookup.
        UserDataStore userHelper = new UserDataStore(activity);
        userHelper.open();
        // The driver view is set when a driver row exists; otherwise it is cleared.
        Cursor userCursor = userHelper.findUser(run.getDriverId());
        if (userCursor.getCount() > 0) {
            UserData driver = UserData.fromCursor(userCursor);
            String driverName = driver.getName();
            // StringUtils.isEmpty is true for both null and empty names, and either case falls
            // back to the nickname.
            if (StringUtils.isEmpty(driverName)) {
                driverName = driver.getNickname();
            }
            holder.driverView.setText(driverName);
        } else {
            holder.driverView.setText("");
        }
        userCursor.close();
        userHelper.close();
        holder.distanceView.setText(distanceFormatter.formatDistance(run.getLengthMeters()));
        // The pattern uses a two-digit month and day, a 12-hour hour field and an am/pm marker.
        holder.dateTimeView.setText(DateFormat.format("MM/dd/yyyy - hh:mm aa", run.getDateTime()));

        // A stored location text is shown as is. Otherwise the location store is queried for the
        // run's first row, and geocoding starts only if such a row exists.
        if (run.getLocation() != null && run.getLocation().length() > 0) {
            holder.locationView.setText(run.getLocation());
        } else {
            LocationDataStore locationDbHelper = new LocationDataStore(activity);
            locationDbHelper.open();
            DbAdapter dbAdapter = locationDbHelper;
            Cursor locationCursor = dbAdapter.queryFirst(runId);
            if (locationCursor.getCount() > 0) {
                // The coordinates come from the run itself and are stored as degrees times 1E7, so
                // a stored latitude of 515000000 becomes 51.5.
                LatLng latLng = new LatLng(run.getLatitudeE7() / 1E7, run.getLongitudeE7() / 1E7);
                try {
                    // An exception while creating or starting the task leaves the view showing the
                    // NA string instead.
                    locationTask = new GeocodeTask(activity, cursorHelper, runId);
                    locationTask.execute(new Pair<>(latLng, holder.locationView));
                } catch (Exception e) {
                    Log.e("RunListCursorAdapter", "Oops, something went wrong");
                    e.printStackTrace();
                    holder.locationView.setText(activity.getString(R.string.NA));
                }
            } else {
                holder.locationView.setText(activity.getString(R.string.NA));
            }
            // The cursor and the store are closed on every path of this branch, including after a
            // failed geocode start.
            locationCursor.close();
            dbAdapter.close();
        }

        // A rebound holder may still run the image task of its previous run, and that task is
        // cancelled before a new one is assigned.
        if (holder.trackLoadTask != null) {
            holder.trackLoadTask.cancel(true);
        }
        holder.trackLoadTask = new ImageLoaderTask(activity, holder.pathView, holder.loadingSpinner, ((MainActivity) activity).getTrackPath());
        // The thread-pool executor lets several cards load at once instead of queuing on
        // AsyncTask's default serial executor.
        holder.trackLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "run_list", String.valueOf(runId));

        // Outside selection mode a tap navigates with this run's id. Inside it, the tap flips the
        // checkbox, whose listener updates the selection.
        holder.itemView.setOnClickListener(v -> {
            if (!selectionMode) {
                FragmentNavigator.navigateTo(15, false, activity, runId, 0);
            } else {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            toggleSelectionMode();
            return true;
        });
        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // The old listener is detached first, so restoring a recycled box's checked state can't
        // fire the previous run's listener and change the selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedRunIds.contains(run.getRunId()));
        holder.checkBox.setOnCheckedChangeListener(new SelectionCheckListener(this, run));
        holder.overflowButton.setOnClickListener(new OverflowClickListener(this, holder, runId));
    }

    /**
     * Keeps the caller's list object rather than a copy. It sets the mode without touching
     * checkboxes or calling selectionListener, so rows reflect it only when next bound.
     */
    public void enterSelectionMode(List<Long> ids) {
        selectedRunIds = ids;
        selectionMode = true;
    }

    /**
     * Returns the live list: later adapter changes show through it, and changes made by the caller
     * reach the adapter.
     */
    public List<Long> getSelectedRunIds() {
        return selectedRunIds;
    }
    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public RunListAdapter.RunViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_run_view, parent, false);
        return new RunViewHolder(itemView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView host) {
        super.onDetachedFromRecyclerView(host);
        // The geocode task is cancelled only while its status is RUNNING.
        if (locationTask != null && (locationTask.getStatus() == AsyncTask.Status.RUNNING)) {
            locationTask.cancel(true);
        }
        // Cancelling a delete task that has not finished routes it to onCancelled instead of
        // onPostExecute.
        if (deleteTask != null && deleteTask.getStatus() != AsyncTask.Status.FINISHED) {
            deleteTask.cancel(true);
            deleteTask = null;
        }
    }

    /**
     * Calls SensorHub.writeAll for each selected id off the main thread, then shutdown. On success
     * the lists are cleared before toggleSelectionMode, so the toggle updates no checkboxes and
     * only notifies selectionListener, and then refreshListener is started.
     */
    class DeleteSelectedRunsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            SensorHub hub = new SensorHub(activity);
            for (int i = 0; i < selectedRunIds.size(); i++) {
                hub.writeAll(selectedRunIds.get(i));
                // On cancel the index jumps to the end to leave the loop. shutdown still runs,
                // and onCancelled does the clearing while onPostExecute is skipped.
                if (isCancelled()) {
                    i = selectedRunIds.size();
                }
            }
            hub.shutdown();
            return null;
        }

        @Override
        protected void onCancelled(Void v) {
            // Clears the same lists but skips the listeners and the toggle, so selectionMode keeps
            // its current value.
            selectedRunIds.clear();
            runIds.clear();
            itemViews.clear();
        }

        @Override
        protected void onPostExecute(Void v) {
            selectedRunIds.clear();
            runIds.clear();
            itemViews.clear();
            afterDeleteListener.onComplete();
            toggleSelectionMode();
            refreshListener.onStart();
        }
    }

    /**
     * Interface that enables delete and share actions.
     */
    public interface RunActionListener {
        void delete(long id);

        void share(long id);

        void createTrack(long id);

        void export(long id);
    }

    /**
     * Holds the card's child views, looked up once per inflated view, plus the popup and image
     * task last started for it, so a rebind can replace or cancel them.
     */
    public static class RunViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public TextView distanceView;
        public TextView dateTimeView;
        public TextView locationView;
        public PopupMenu overflowMenu;
        public ImageView pathView;
        public ProgressBar loadingSpinner;
        public ImageLoaderTask trackLoadTask;
        public TextView driverView;
        public View overflowButton;
        public CheckBox checkBox;

        public RunViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.run_name);
            distanceView = itemView.findViewById(R.id.distance);
            dateTimeView = itemView.findViewById(R.id.run_date_time);
            locationView = itemView.findViewById(R.id.run_location);
            pathView = itemView.findViewById(R.id.track_path_view);
            loadingSpinner = itemView.findViewById(R.id.loading_spinner);
            driverView = itemView.findViewById(R.id.driver_name);
            overflowButton = itemView.findViewById(R.id.overflow_button);
            checkBox = itemView.findViewById(R.id.check_box);
        }
    }
}
