package com.melbevan.performance.android.experience.projection.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.adapters.RunListAdapter;
import com.melbevan.performance.android.experience.projection.connection.ProjectionCallbacks;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.ui.tracks.GeneratedTrackView;
import com.melbevan.performance.android.experience.ui.tracks.TrackRecorder;
import com.google.android.apps.auto.sdk.ui.PagedListView;

/**
 * This fragment displays a list of runs that a user has completed so that they can view them.
 */
public class ProjectedViewRunsFragment extends Fragment {

  private ProjectionCallbacks carListener;
  private Unbinder     unbinder;
  private RunListAdapter runsAdapter;
  private Cursor runsCursor;

  PagedListView             mCarRecyclerView;
  GeneratedTrackView        mGeneratedTrackView;

  /**
   * @return a new instance of the class
   */
  public static ProjectedViewRunsFragment newInstance() {
    ProjectedViewRunsFragment fragment = new ProjectedViewRunsFragment();

    Bundle bundle = new Bundle();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      carListener = (ProjectionCallbacks)getHost();
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement ProjectionCallbacks");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_projected_view_runs, container, false);
    this.unbinder = ButterKnife.bind(this, view);

    // Each new view registers a new TrackRecorder, built on the freshly bound track view,
    // with the car activity.
    this.carListener.getActivity().setTrackProvider(new TrackRecorder(this.mGeneratedTrackView));

    // Create the run list data adapter
    RunDbAdapter runDBAdapter = new RunDbAdapter(getContext());
    runDBAdapter.open();
    // Runs are listed newest first by datetimestamp. The cursor is kept for the adapter and closed
    // in onDestroyView.
    this.runsCursor = runDBAdapter.queryRunsNoImage("datetimestamp", "DESC");
    this.runsAdapter = new RunListAdapter(carListener.getActivity(), runsCursor);

    mCarRecyclerView.removeDefaultItemDecoration();
    runDBAdapter.close();
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the track provider set in onCreateView.
    this.carListener.getActivity().setTrackProvider((TrackRecorder) null);
    this.unbinder.unbind();
    runsCursor.close();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Unlike the notice screens, this one only leaves notice mode on resume and never enters it.
    carListener.refreshVendorState();

    // make sure the background of the recycler view is drawn in light mode
    mCarRecyclerView.setLightMode();

    // set the adapter once the track view has been laid out
    mGeneratedTrackView.post(() -> {
      // The list has no adapter until this posted runnable runs on the UI thread.
      mCarRecyclerView.setAdapter(this.runsAdapter);
    });
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

}
