// Stand-in for the Android Auto SDK's CarActivityService: the service the car host binds to learn
// which CarActivity to run. No host binds here; a run or test starts that activity itself.
package com.google.android.apps.auto.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Names the CarActivity of the app.
 */
public abstract class CarActivityService extends Service {
    public abstract Class<? extends CarActivity> getCarActivity();

    @Override
    public IBinder onBind(Intent intent) {
        // Only the car host binds this service, and there is no host here.
        return null;
    }
}
