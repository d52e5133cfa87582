package com.melbevan.performance.android.experience.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * Handles the success / failure / unknown results from
 * a request to start (or stop) a recording.
 */
public class FpvRecorderResultReceiver extends ResultReceiver {

    /**
     * Interface for things that want to track the results / run id of FPV recorder requests.
     */
    public interface FpvRecorderListener {
        /**
         * Indicate that collection has started for this run id.
         *
         * @param runId  The run id associated with this video
         */
        void onCollectionStarted(long runId);

        void onCollectionStopped();

        void onActionResult(RunLauncher.ResultCode result);
    }

    FpvRecorderListener listener;

    public FpvRecorderResultReceiver(Handler handler, FpvRecorderListener listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // With no listener every result is dropped, including failures.
        if( null == listener ) {
            return;
        }
        try {

            // Result codes are matched against ResultCode ordinals, so the sender must pass
            // ordinal() values and the enum order must stay fixed.
            if (resultCode == RunLauncher.ResultCode.ACTION_UNKNOWN.ordinal()) {
                listener.onActionResult(RunLauncher.ResultCode.ACTION_UNKNOWN);
                return;
            }

            // an actual failure
            if (resultCode == RunLauncher.ResultCode.FAILURE.ordinal()) {
                listener.onActionResult(RunLauncher.ResultCode.FAILURE);
                return;
            }

            if (resultCode == RunLauncher.ResultCode.SUCCESS.ordinal()) {
                // A success without a bundle reports nothing, not even onActionResult.
                if (null == resultData) return;

                // The run id is -1 when the bundle lacks KEY_RUN_ID.
                long runId = resultData.getLong(RunLauncher.KEY_RUN_ID, -1);
                // Both flags may be set in one result. Started is then reported before stopped.
                if (resultData.getBoolean(RunLauncher.KEY_RESULT_COLLECTION_STARTED, false)) {
                    listener.onCollectionStarted(runId);
                }
                if (resultData.getBoolean(RunLauncher.KEY_RESULT_COLLECTION_STOPPED, false)) {
                    listener.onCollectionStopped();
                }
            }
        } catch (Exception e) {
            // Exceptions thrown by listener callbacks are logged and swallowed here, not passed to
            // the handler thread.
            Log.e("FPVRcrdrSrvcRsltRcvr", "receive result exception: ", e);
        }
    }
}
