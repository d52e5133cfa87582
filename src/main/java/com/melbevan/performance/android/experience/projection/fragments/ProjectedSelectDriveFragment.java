/*
 * Shows the run-mode choice screen on the car display. Its three buttons share one
 * RunModeSelectionClickListener, which sets the static runMode, stores it through
 * saveDefaultRunMode and opens the playback-mode screen. onAttach casts the host to
 * ProjectionCallbacks. onResume then uses that reference to refresh vendor state and mark
 * projection inactive, so attachment must come first.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.projection.connection.ProjectionActivity;
import com.melbevan.performance.android.experience.projection.connection.ProjectionCallbacks;
import com.melbevan.performance.android.experience.ui.utilities.PrimaryFontButton;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProjectedSelectDriveFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProjectedSelectDriveFragment extends Fragment
{
    /**
     * Set from the host in onAttach and null before then. onResume relies on it being set.
     */
    private ProjectionCallbacks carListener;
    /**
     * Shared by all instances and written by RunModeSelectionClickListener: 0 for touring, 1 for
     * track, 2 for drag.
     */
    static int runMode;

    public ProjectedSelectDriveFragment()
    {

    }

    /**
     * Stores the mode under pref_default_run_mode with apply, which writes in the background.
     * ProjectedSelectPlaybackModeFragment.loadRunMode reads the same key back.
     */
    final void saveDefaultRunMode(int mode)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getContext()).edit();
        editor.putInt("pref_default_run_mode", mode);
        editor.apply();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment {@link ProjectedSelectDriveFragment}.
     */
    public static ProjectedSelectDriveFragment newInstance()
    {
        ProjectedSelectDriveFragment fragment = new ProjectedSelectDriveFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // The cast is on getHost, not on the context argument. A host without the interface
            // fails here, and the message names the context.
            carListener = (ProjectionCallbacks) getHost();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement ProjectionCallbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_projected_select_drive, container, false);

        // Each cast fails if the layout's view for that id is not a PrimaryFontButton.
        Button touringButton = (PrimaryFontButton) root.findViewById(R.id.btn_touring);
        Button trackButton = (PrimaryFontButton) root.findViewById(R.id.btn_track);
        Button dragButton = (PrimaryFontButton) root.findViewById(R.id.btn_drag);

        RunModeSelectionClickListener listener = new RunModeSelectionClickListener(this);

        touringButton.setOnClickListener(listener);
        trackButton.setOnClickListener(listener);
        dragButton.setOnClickListener(listener);

        return root;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Refreshes vendor state and turns projection off each time this screen comes back into
        // view.
        carListener.refreshVendorState();
        carListener.setProjectionActive(false);

        ((ProjectionActivity) this.getHost()).getCarUiController().getStatusBarController().hideTitle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

}
