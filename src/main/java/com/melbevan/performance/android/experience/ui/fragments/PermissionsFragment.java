/*
 * Runs the runtime permission request on first launch. The host calls requestMissingPermissions,
 * and the request is deferred until the fragment is resumed. The system dialog answers in
 * onRequestPermissionsResult, where the grant state is recomputed and reported through the host
 * activity's PermissionListener. getMissingPermissions is static and needs only a Context. The
 * host activity must implement PermissionListener, or onAttach throws.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * First gate: asks for the runtime permissions the manifest requests that are not granted yet,
 * then tells the host activity whether all of them are granted.
 */
public class PermissionsFragment extends Fragment {

    /**
     * The host of the first-run gates. True means the gate was passed, false that it was refused.
     */
    public interface PermissionListener {
        void onPermissionsStateChanged(boolean isGranted);
    }

    /**
     * The result callback checks this code, so results for any other request code are ignored.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    private PermissionListener listener;
    /**
     * The request waits until the fragment is resumed, since it may be asked for before attach.
     */
    private boolean requestPending;

    public static PermissionsFragment newInstance() {
        return new PermissionsFragment();
    }

    /**
     * The manifest's runtime permissions that are not granted.
     */
    public static ArrayList<String> getMissingPermissions(Context context) {
        // An empty list means there is nothing to request. It is also returned when the package
        // lookup fails, so that case reads as all granted.
        ArrayList<String> missing = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        String[] requested;
        try {
            requested = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            return missing;
        }
        // requestedPermissions is null when the manifest declares no permissions, which also
        // yields an empty list.
        if (requested != null) {
            for (String permission : requested) {
                if (isRuntimePermission(packageManager, permission)
                        && ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing;
    }

    private static boolean isRuntimePermission(PackageManager packageManager, String permission) {
        try {
            // Only the base protection level is compared, with the flag bits masked off, so a
            // dangerous permission that carries extra flags still counts. Normal and signature
            // levels give false.
            return (packageManager.getPermissionInfo(permission, 0).protectionLevel
                    & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // A permission the system does not know counts as not runtime and is never requested.
            return false;
        }
    }

    public void requestMissingPermissions() {
        // Repeated calls before resume collapse into a single request, since they only set the
        // flag.
        requestPending = true;
        if (isResumed()) {
            requestIfPending();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Checking the cast here makes a host without PermissionListener fail at attach rather
            // than later in the result callback.
            listener = (PermissionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement PermissionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes the null check in onRequestPermissionsResult drop any result
        // that arrives after detach.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        requestIfPending();
    }

    private void requestIfPending() {
        if (requestPending) {
            // The flag is cleared before the request, so the resume that follows the system dialog
            // does not request again.
            requestPending = false;
            // The missing list is rebuilt at request time, so permissions granted in the meantime
            // are not asked for again.
            requestPermissions(getMissingPermissions(getContext()).toArray(new String[0]),
                    REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS && listener != null) {
            // grantResults is not read. The answer is recomputed, so true means every runtime
            // permission in the manifest is now granted, not only the ones just asked for.
            listener.onPermissionsStateChanged(getMissingPermissions(getContext()).isEmpty());
        }
    }
}
