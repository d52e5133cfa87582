/*
 * A full-screen picker, layered over the graph screen, where the user chooses which performance
 * data type to plot. The run id, track id and current graph index arrive as fragment arguments.
 * The toolbar title is the track's name when the track id is positive, otherwise the run's title.
 * Each way out (back arrow, cancel, hardware back) calls onSelectorDismissed on the fragment
 * tagged "RunReviewGraphFragment" and pops the back stack. The update button first reports the
 * spinner position through onGraphTypeSelected.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;

public class RunReviewGraphSelector extends Fragment implements View.OnClickListener {

    /**
     * The view fields below are filled by ButterKnife.bind in onCreateView and set back to null by
     * unbind in onDestroyView.
     */
    ImageButton mBackButton;

    Button mCancelButton;

    Button mCompareButton;

    Spinner mSpinner;

    TextView mToolbarTitle;

    LinearLayout mGraphSelectorLayout;

    private int currentGraph;
    private long runId;
    private long trackId;

    private Unbinder unbinder;

    /**
     * Found by tag in onAttach; null if no fragment has that tag, and then any click handler
     * throws.
     */
    public GraphSelectorListener listener;

    /**
     * The three argument keys must match the ones onCreate reads back; currentGraph is an index
     * into the performance_data_types array.
     */
    public static RunReviewGraphSelector newInstance(long runId, long trackId, int currentGraph) {
        RunReviewGraphSelector fragment = new RunReviewGraphSelector();
        Bundle args = new Bundle();
        args.putLong("arg_run_id", runId);
        args.putLong("arg_track_id", trackId);
        args.putInt("arg_current_graph", currentGraph);
        fragment.setArguments(args);
        return fragment;
    }

    public interface GraphSelectorListener {
        void onGraphTypeSelected(int type);

        void onSelectorDismissed();
    }

    /**
     * Opens a database adapter for one lookup and closes both the cursor and the adapter before it
     * sets the text. A track id of 0 or less means no track, so the title comes from the run. Does
     * nothing while the view is unbound.
     */
    void updateTitle() {
        String titleText;
        if (mToolbarTitle != null) {
            if (trackId > 0) {
                TrackMetadataDbAdapter dbAdapter = new TrackMetadataDbAdapter(getActivity());
                dbAdapter.open();
                Cursor trackCursor = dbAdapter.querySummaryById(trackId);
                // Builds track metadata from the cursor as returned, without moving it first.
                TrackMetadata trackMetadata = TrackMetadata.fromCursor(trackCursor);
                titleText = trackMetadata.getName();
                trackCursor.close();
                dbAdapter.close();
            } else {
                RunDbAdapter dbAdapter = new RunDbAdapter(getActivity());
                dbAdapter.open();
                Cursor currentRunCursor = dbAdapter.queryRunByIdNoImage(runId);
                RunHolder runDetails = RunHolder.fromCursor(currentRunCursor);
                titleText = runDetails.getTitle();
                currentRunCursor.close();
                dbAdapter.close();
            }

            mToolbarTitle.setText(titleText);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Looked up through the fragment manager instead of the host context, so the listener is
        // the graph fragment, not the activity; the cast throws if that fragment doesn't implement
        // GraphSelectorListener.
        listener = (GraphSelectorListener) getFragmentManager().findFragmentByTag("RunReviewGraphFragment");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back arrow and cancel both close the picker without reporting a choice.
            case R.id.run_review_compare_back:
                listener.onSelectorDismissed();
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.review_performance_data_cancel:
                listener.onSelectorDismissed();
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            // The selection is reported before onSelectorDismissed, so the graph fragment has the
            // new type when it handles the dismissal.
            case R.id.review_performance_data_update:
                listener.onGraphTypeSelected(mSpinner.getSelectedItemPosition());
                listener.onSelectorDismissed();
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three fields stay 0, so the title lookup goes to the run path with
        // run id 0.
        if (getArguments() != null) {
            runId = getArguments().getLong("arg_run_id");
            trackId = getArguments().getLong("arg_track_id");
            currentGraph = getArguments().getInt("arg_current_graph");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_run_review_graph_selector, container, false);
        unbinder = ButterKnife.bind(this, v);

        mBackButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mCompareButton.setOnClickListener(this);
        // Prevent underlying views from receiving clicks directed at the selector layout
        mGraphSelectorLayout.setOnClickListener(null);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.performance_data_types, R.layout.white_spinner);
        mSpinner.setAdapter(adapter);
        // Starts on the graph already shown; currentGraph must be a valid position in
        // performance_data_types.
        mSpinner.setSelection(currentGraph);
        updateTitle();

        // Right padding equal to the navigation bar width keeps content clear of a bar shown on
        // that side.
        mGraphSelectorLayout.setPadding(0, 0, MainActivity.getNavigationBarWidth(getContext()), 0);

        // hide the compare button, which the graph selector does not use
        ImageButton runReviewCompareIcon = (ImageButton) v.findViewById(R.id.run_review_compare);
        runReviewCompareIcon.setVisibility(View.GONE);

        // set Focusable for back click
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // listen by key back button
        v.setOnKeyListener((view, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if(event.getAction() == KeyEvent.ACTION_UP) {
                    listener.onSelectorDismissed();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                return true;
            }

            return false;
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound view fields to null; unbinder is then cleared, so this must not run twice
        // for the same view.
        unbinder.unbind();
        unbinder = null;
    }
}
