package com.melbevan.performance.android.experience.projection.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.adapters.TrackSelectAdapter;
import com.melbevan.performance.android.experience.projection.connection.ProjectionActivity;
import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.LapData;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.melbevan.performance.android.experience.ui.tracks.GeneratedTrackView;
import com.melbevan.performance.android.experience.ui.tracks.TrackRecorder;
import com.melbevan.performance.android.experience.ui.utilities.TrackSummary;
import com.melbevan.performance.android.experience.ui.utilities.NearbyRunFinder;
import com.google.android.apps.auto.sdk.ui.PagedListView;

import java.util.List;
import java.util.Objects;

/**
 * Class to select a track
 */
public class ProjectedSelectTrackFragment extends Fragment {

  private Unbinder       unbinder;
  private TrackSelectAdapter trackAdapter;
  private TrackRecorder   trackView;
  /**
   * A trackId of 0 or less means no track is chosen, which is the free ride option. The value is
   * saved in onSaveInstanceState and restored in onCreateView.
   */
  long trackId    = 0;
  /**
   * autoPlay is only read in onResume. There it shows the chosen track without a tap.
   */
  boolean autoPlay   = false;
  boolean trackLoaded = false;

  PagedListView mCarRecyclerView;
  TextView      mStartTrackButton;
  RelativeLayout mBestTime;
  TextView       mBestTimeValue;
  GeneratedTrackView mGeneratedTrackView;
  private ProjectionActivity trackListener;

  /**
   * Shows the selected track and its best time.
   *
   * @param trackId the selected track id
   */
  final void showTrack(long trackId) {
    // select and show track in generated track view
    trackView.loadLaps(getContext(), trackId, true, false);

    // find best run;
    LapDataDbAdapter lapDB = new LapDataDbAdapter(this.getContext());
    // The lap database stays open until the start button is updated and is closed near the end of
    // the method.
    lapDB.open();
    LapData bestLap = lapDB.fastestLapForTrack(trackId);

    // show best time
    mBestTime.setVisibility(View.VISIBLE);
    // With no recorded lap the best-time row is still shown, holding the NA string.
    if (bestLap != null) {
      mBestTimeValue.setText(DisplayFormatter.formatElapsedTime(bestLap.getDurationMicros()));
    } else {
      mBestTimeValue.setText(getResources().getString(R.string.NA));
    }

    // A shown track selects and enables the start button and marks the track as loaded.
    mStartTrackButton.setSelected(true);
    mStartTrackButton.setEnabled(true);
    lapDB.close();
    trackLoaded = true;
  }

  /**
   * Load the track model objects to be used in the adapter
   */
  private void loadTrackList() {

    Cursor tracks;

    // Do tracks by either distance from current location or most recent.
    Location location = new Location("");
    // Without car data the location keeps latitude and longitude of 0.
    if (trackListener.getVendorService() != null) {
      location.setLatitude(trackListener.getVendorService().getLocationHolder().getLatitude());
      location.setLongitude(trackListener.getVendorService().getLocationHolder().getLongitude());
    }

    TrackMetadataDbAdapter trackDB = new TrackMetadataDbAdapter(getContext());
    trackDB.open();

    // A position of exactly 0,0 is taken to mean no location, and tracks are listed newest first
    // by datetimestamp. Otherwise all tracks are read unsorted and the location goes to
    // NearbyRunFinder.
    if ((location.getLatitude() == 0.0f) && (location.getLongitude() == 0.0f)) {
      tracks = trackDB.queryTracksOrdered("datetimestamp", "DESC");
    } else {
      tracks = trackDB.queryAll();
    }

    List<TrackSummary> trackModels = NearbyRunFinder.sortedRunsNearby(tracks, location, getContext());

    // default to the first listed track
    if ((trackId <= 0) && trackModels.size() > 0 )
      trackId = trackModels.get(0).getId();

    trackAdapter = new TrackSelectAdapter(trackModels, trackId);

    // The header row passes 0, the free ride entry: it clears the stored default track and replaces
    // this screen with run mode. Any other track id becomes trackId, and the track is only reloaded
    // when that value changes.
    trackAdapter.setListener((view, selectedTrackId) -> {
      if (selectedTrackId == 0) {
        clearDefaultTrack();
        // free ride option
        getFragmentManager().beginTransaction().replace(R.id.main_container, ProjectedRunModeFragment.newInstance()).commit();
      } else {

        if (trackId != selectedTrackId) {
          trackId = selectedTrackId;
          showTrack(trackId);
        }
      }
    });

    // Enable Car Recycler View
    mCarRecyclerView.setAdapter(trackAdapter);

    // The list only scrolls when the selected track sits below the first row. An index of 0 or a
    // negative one leaves it at the top.
    int spos = TrackSelectAdapter.indexOfTrack(trackModels, trackId);
    if (spos > 0) {
      mCarRecyclerView.scrollToPosition(spos);
    }
    mCarRecyclerView.removeDefaultItemDecoration();

    // The cursor is closed only after NearbyRunFinder has read it and the adapter has been set.
    tracks.close();
    trackDB.close();

  }

  /**
   * Clear the current default track for the next session
   */
  private void clearDefaultTrack() {

    // reset to free ride option
    trackId = 0;

    // Stores trackId 0 as the default track and run mode 0, so the next session starts in free
    // ride.
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

    // video overlay mode
    int videoDefaultOverlay = preferences.getInt("pref_default_video_overlay", 0);

    // open up shared prefs
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("pref_default_track_id", Objects.toString(trackId));
    editor.putInt("pref_default_run_mode", 0);

    // A saved overlay of 3 is lowered to 2 when the track is cleared; any other value is kept.
    if (videoDefaultOverlay == 3)
      editor.putInt("pref_default_video_overlay", 2);

    // apply writes to disk asynchronously, but later reads in this process already see the new
    // values.
    editor.apply();
  }

  /**
   * @return a new instance of the class
   */
  public static ProjectedSelectTrackFragment newInstance() {
    ProjectedSelectTrackFragment fragment = new ProjectedSelectTrackFragment();
    Bundle bundle = new Bundle();
    fragment.setArguments(bundle);
    return fragment;
  }

  public ProjectedSelectTrackFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_projected_select_track_list, container, false);
    this.unbinder = ButterKnife.bind(this, view);

    // The cast is unchecked: a host that is not a ProjectionActivity fails with a
    // ClassCastException here.
    trackListener = (ProjectionActivity) getHost();
    trackView = new TrackRecorder(mGeneratedTrackView);

    // A saved track id replaces the default of 0 when the view is recreated.
    if (savedInstanceState != null) {
      trackId = savedInstanceState.getLong("track_id");
    }

    // react to layout changes of the track view
    mGeneratedTrackView.addOnLayoutChangeListener(new TrackLayoutChangeListener(this));

    return view;
  }

  /**
   * Detach all our controllers and prepare for garbage collection
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // trackView is released and nulled here, so showTrack must not run after the view is
    // destroyed.
    trackView.reset();
    trackView = null;
    mCarRecyclerView.removeAllViews();
    trackListener = null;
    this.unbinder.unbind();
    this.unbinder = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The track list is rebuilt on every resume, so a restored trackId and newly added tracks are
    // picked up.
    loadTrackList();
    if (autoPlay && trackId > 0)
      showTrack(trackId);

    // make sure the background of the recycler view is drawn in light mode
    mCarRecyclerView.setLightMode();
  }

  /**
   * Gets called to persist the selected track if you leave the application
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putLong("track_id", trackId);
  }

  /**
   * When the "start track" button is clicked
   */
  void startTrackButton(View view) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    // The stored overlay preference is passed on to the run mode screen unchanged. Only the track
    // id is saved as the new default.
    int videoDefaultOverlay = preferences.getInt("pref_default_video_overlay", 0);

    SharedPreferences.Editor editor = preferences.edit();
    // The id is stored as a string, for example 12 becomes "12", the same format clearDefaultTrack
    // writes.
    editor.putString("pref_default_track_id", Objects.toString(trackId));
    editor.apply();

    getFragmentManager().beginTransaction().replace(R.id.main_container, ProjectedRunModeTrackFragment.newInstance(trackId, false, videoDefaultOverlay)).commit();
  }

}
