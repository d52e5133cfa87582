/*
 * Shows a notice on the projected display that permissions are missing, and checks them again on
 * every resume. While any are missing it brings the app's main activity forward; once none are
 * missing it asks the ProjectionActivity host to connect its services. Like the camera notice, it
 * tells the host to release on resume and to refresh vendor state on pause, and it requires a host
 * that implements ProjectionCallbacks.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.projection.connection.ProjectionActivity;
import com.melbevan.performance.android.experience.projection.connection.ProjectionCallbacks;
import com.melbevan.performance.android.experience.ui.fragments.PermissionsFragment;
import com.melbevan.performance.android.experience.ui.utilities.PrimaryFontTextView;

public class ProjectedPermissionsNoticeFragment extends Fragment {
    private ProjectionCallbacks listener;
    PrimaryFontTextView mTitleText;
    PrimaryFontTextView mNoticeText;

    private Unbinder unbinder;

    public static ProjectedPermissionsNoticeFragment newInstance() {
        Bundle args = new Bundle();
        ProjectedPermissionsNoticeFragment fragment = new ProjectedPermissionsNoticeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement ProjectionCallbacks fails this cast, and the
            // exception is rethrown naming the context.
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
        unbinder = ButterKnife.bind(this, view);
        // Same notice layout as the camera failure screen, with permission-specific strings.
        mTitleText.setText(R.string.title_permissions_missing);
        mNoticeText.setText(R.string.description_permissions_missing);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
        // Release happens before the permission check, so it runs on every resume whichever branch
        // follows.
        listener.release();

        // The list is rebuilt on each resume, so returning here after permissions change can take
        // the other branch.
        ArrayList<String> permissions = PermissionsFragment.getMissingPermissions(getContext());

        // An empty list means every checked permission is held; the else branch then casts the
        // host to ProjectionActivity, which throws ClassCastException for any other host.
        if (!permissions.isEmpty()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_ACTIVITY_NEW_TASK starts the activity in its own task, or brings that task
            // forward if it already exists, rather than stacking it on the projection task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            // The component is named by package and class, so the intent reaches that one activity
            // only.
            intent.setComponent(new ComponentName("com.melbevan.performance.android.experience", "com.melbevan.performance.android.experience.MainActivity"));
            startActivity(intent);
        } else {
            ((ProjectionActivity)getHost()).connectServices();
        }
    }
}
