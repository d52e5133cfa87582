/*
 * Media-scan completion callback that only logs; it prints the recorder's savedPath as read when
 * the scan finishes, not the path argument it receives.
 */
package com.melbevan.performance.android.experience.video;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

    final VideoRecorder presentationRecorder;

    MediaScanListener(VideoRecorder videoRecorder) {
        this.presentationRecorder = videoRecorder;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.d(VideoRecorder.LOG_TAG, "MediaScan complete of file: " + this.presentationRecorder.savedPath);
    }
}
