/*
 * Handles a camera-button click by making a capture directory in external storage and picking a
 * new file name there. It stores that File and its Uri on VehicleDetailFragment, then starts a
 * camera chooser intent that targets the Uri, using VehicleDetailFragment.REQUEST_PICK_IMAGE as
 * the request code.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.melbevan.performance.android.experience.ui.utilities.PhotoUtils;

import java.io.File;

/**
 * OnClickListener for the camera button.
 */
class VideoCaptureClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        final String dir = Environment.getExternalStorageDirectory()
                + File.separator + "MyDir" + File.separator;
        File newdir = new File(dir);
        // mkdirs returns false when the directory already exists; its result is not checked.
        newdir.mkdirs();

        String name = PhotoUtils.createImageFileName();
        // Saved on the fragment, where cameraFile and cameraUri stay after this click returns.
        fragment.cameraFile = new File(newdir, name);
        fragment.cameraUri = Uri.fromFile(fragment.cameraFile);

        final Intent captureIntent =
                PhotoUtils.createCameraChooserIntent(fragment.mainActivity, fragment.cameraUri);
        fragment.startActivityForResult(captureIntent, VehicleDetailFragment.REQUEST_PICK_IMAGE);
    }

    VideoCaptureClickListener(VehicleDetailFragment fragment) {
        this.fragment = fragment;
    }

    // Enclosing instance.
    final VehicleDetailFragment fragment;
}
