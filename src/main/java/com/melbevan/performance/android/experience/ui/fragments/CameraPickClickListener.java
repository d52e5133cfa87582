/*
 * Creates a file in a fixed folder under external storage for a new profile photo, stores that
 * file and its URI on the owning fragment, and starts a camera chooser that reports back under
 * sSELECT_PICTURE_REQUEST_CODE. When the photo came from the camera, saveProfile in the first-time
 * fragment later moves mTmpProfilePic to the profile picture path.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.melbevan.performance.android.experience.ui.utilities.PhotoUtils;

import java.io.File;

class CameraPickClickListener implements View.OnClickListener {
    final UserDetailFragment fragment;

    CameraPickClickListener(UserDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        File imageStorageDir = new File(
                Environment.getExternalStorageDirectory()
                        + File.separator
                        + "MyDir"
                        + File.separator
        );

        // The boolean result of mkdirs is ignored; it is false both when the folder already exists
        // and when it can't be made.
        imageStorageDir.mkdirs();

        String fileName = PhotoUtils.createImageFileName();

        // Both fields are set before the chooser starts, so they are already in place when the
        // result comes back.
        fragment.mTmpProfilePic = new File(imageStorageDir, fileName);

        fragment.outputFileUri = Uri.fromFile(fragment.mTmpProfilePic);

        Intent intent = PhotoUtils
            .createCameraChooserIntent(fragment.mMainActivity, fragment.outputFileUri);

        fragment.startActivityForResult(intent,
            UserDetailFragment.sSELECT_PICTURE_REQUEST_CODE);
    }
}
