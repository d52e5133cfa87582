/*
 * Shows a fixed notice on the projected display saying the camera has a problem. It uses the
 * shared notice layout with camera-specific title and description strings. The host must implement
 * ProjectionCallbacks. The fragment tells the host to release whenever it resumes and to refresh
 * vendor state whenever it pauses.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.projection.connection.ProjectionCallbacks;
import com.melbevan.performance.android.experience.ui.utilities.PrimaryFontTextView;

public class ProjectedCameraFailureFragment extends Fragment {
    /**
     * Host callbacks set in onAttach and used in onPause and onResume; nothing in this class
     * clears them.
     */
    private ProjectionCallbacks listener;
    PrimaryFontTextView mTitleText;
    PrimaryFontTextView mNoticeText;

    private Unbinder unbinder;

    public static ProjectedCameraFailureFragment newInstance() {
        Bundle args = new Bundle();
        ProjectedCameraFailureFragment fragment = new ProjectedCameraFailureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // getHost returns the hosting object, so a host that does not implement
            // ProjectionCallbacks fails here, and the exception is rethrown with a message naming
            // the context.
            listener = (ProjectionCallbacks) getHost();
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " must implement ProjectionCallbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_projected_notice, container, false);
        // mTitleText and mNoticeText stay null until this bind returns, so the setText calls must
        // come after it.
        unbinder = ButterKnife.bind(this, view);
        mTitleText.setText(R.string.title_camera_problems);
        mNoticeText.setText(R.string.description_camera_problems);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, so the views do not outlive their destroyed hierarchy
        // while the fragment instance lives on.
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        listener.refreshVendorState();
    }

    @Override
    public void onResume() {
        super.onResume();

        listener.release();
    }
}
