package com.melbevan.performance.android.experience.projection.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.melbevan.performance.android.experience.services.FPVRecorderService;

class FpvServiceConnection implements ServiceConnection {
  final ProjectionActivity activity;

  FpvServiceConnection(ProjectionActivity activity) {
    this.activity = activity;
  }

  /**
   * Handle service object returned from binding
   *
   * @param className - name of the class that the service is bound to
   * @param iBinder   - IBinder of the service
   */
  @Override
  public void onServiceConnected(ComponentName className, IBinder iBinder) {
    // The cast holds only for FPVRecorderService's local binder.
    activity.recorderService = ((FPVRecorderService.LocalBinder)iBinder).getService();
    // Listeners are notified only if serviceListeners exists. recorderService is already set when
    // they run, but recorderBound is still false.
    if (activity.serviceListeners != null) {
      activity.notifyRecorderServiceBound(activity.recorderService);
    }
    activity.recorderBound = true;

    Log.v("ProjectionActivity", "Car Frag: connected to FPVRecorderService...");
  }

  @Override
  public void onServiceDisconnected(ComponentName componentName) {
    // This is called only on an unexpected loss of the service, not on unbind.
    activity.recorderService = null;
    activity.recorderBound = false;

    Log.v("ProjectionActivity", "disconnected from FPVRecorderService...");
  }
}
