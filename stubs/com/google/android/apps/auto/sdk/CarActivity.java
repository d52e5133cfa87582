// Stand-in for the Android Auto SDK's CarActivity: the activity the car host runs on the head unit.
// No host runs here, so it is a support FragmentActivity that Robolectric (or a run) can start, with
// the car menu and status bar kept by its CarUiController.
package com.google.android.apps.auto.sdk;

import android.support.v4.app.FragmentActivity;

/**
 * Activity shown on the car's screen; the host gives it a menu and a status bar.
 */
public abstract class CarActivity extends FragmentActivity {
    private final CarUiController carUiController = new CarUiController();

    public CarUiController getCarUiController() {
        return carUiController;
    }
}
