/*
 * Turns integer result codes from RunLauncher actions into calls on a RunResultListener, and
 * results are delivered through the Handler given to the constructor. Codes are compared with
 * ResultCode ordinals. ACTION_UNKNOWN and FAILURE go straight to onActionResult, while SUCCESS
 * reads flags from the result bundle.
 */
package com.melbevan.performance.android.experience.services.vendorextension;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.melbevan.performance.android.experience.services.RunLauncher;

public class RunResultReceiver extends ResultReceiver
{
  public interface RunResultListener
  {
    void onActionResult(RunLauncher.ResultCode resultCode);

    void onRunCreated(long runId);

    void onCollectionStarted(long runId);

    void onCollectionStopped();
  }

  RunResultListener listener;

  public RunResultReceiver(Handler handler, RunResultListener listener)
  {
    super(handler);

    this.listener = listener;
  }

  public RunResultListener getListener()
  {
    return listener;
  }

  /**
   * Compare result and notify the listener based on the result received.
   * @param resultCode int
   * @param resultData Bundle
   */
  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData)
  {
    try
    {
      // A code that matches none of the three ordinals is dropped without any callback, and so is
      // a success without a bundle.
      if (resultCode == RunLauncher.ResultCode.ACTION_UNKNOWN.ordinal())
      {
        this.listener.onActionResult(RunLauncher.ResultCode.ACTION_UNKNOWN);
      }
      else if (resultCode == RunLauncher.ResultCode.FAILURE.ordinal())
      {
        this.listener.onActionResult(RunLauncher.ResultCode.FAILURE);
      }
      else if (resultCode == RunLauncher.ResultCode.SUCCESS.ordinal())
      {
        if (null == resultData) {
          return;
        }
        // The run id defaults to -1 when absent. Each set flag fires its own callback, so one
        // result can report a created run and a started collection together, in that order.
        final long runId = resultData.getLong("RUN_ID", -1L);
        if (resultData.getBoolean("RESULT_RUN_CREATED", false))
        {
          this.listener.onRunCreated(runId);
        }
        if (resultData.getBoolean("RESULT_COLLECTION_STARTED", false))
        {
          this.listener.onCollectionStarted(runId);
        }
        if (resultData.getBoolean("RESULT_COLLECTION_STOPPED", false))
        {
          this.listener.onCollectionStopped();
        }
      }
    }
    catch (Exception uiExc)
    {
      // Any exception from the listener is caught here so it does not escape onReceiveResult. It
      // is logged only when it has a message, but its stack trace is printed in either case.
      if (uiExc.getMessage() != null)
      {
        Log.e("VndExtMgrSrvcRsltRcvr", "receive result exception: ", uiExc);
      }
      uiExc.printStackTrace();
    }
  }
}
