/*
 * Broadcast receiver owned by FPVRecorderService. For each broadcast it receives, it logs the
 * action and stops the recording if the service is recording.
 */
package com.melbevan.performance.android.experience.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * On power loss, shutdown or low storage, stops the recording so the video file is finalized.
 */
class SystemEventReceiver extends BroadcastReceiver {

    final FPVRecorderService service;

    SystemEventReceiver(FPVRecorderService service) {

        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The action is logged before the recording check, so broadcasts that arrive while nothing
        // is recording still show in the log.
        Log.d(FPVRecorderService.TAG, "System event " + intent.getAction());

        // The stop is posted to the service handler thread, in order with the intent handling.
        if (service.isRecording()) {

            service.stopRecording(false);
        }
    }
}
