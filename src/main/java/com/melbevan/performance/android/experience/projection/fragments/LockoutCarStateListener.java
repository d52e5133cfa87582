package com.melbevan.performance.android.experience.projection.fragments;

import android.support.car.hardware.CarSensorEvent;
import android.support.car.hardware.CarSensorManager;

/**
 * Passes the lockout bit of the car's sensor events on to the fragment.
 */
class LockoutCarStateListener implements CarSensorManager.OnSensorChangedListener {
  final LockoutFragment lockoutFragment;

  LockoutCarStateListener(LockoutFragment lockoutFragment){
    this.lockoutFragment = lockoutFragment;

  }

  @Override
  public void onSensorChanged(CarSensorManager carService, CarSensorEvent event) {
    // Only type 11 is handled, the sensor type registered in LockoutFragment. Other events are
    // ignored.
    if (event.sensorType == 11) {
      // the lowest status bit marks the lockout
      final boolean lockedOut = (event.getDrivingStatusData().status & 1) > 0;
      lockoutFragment.setLockedOut(lockedOut);
    }
  }
}
