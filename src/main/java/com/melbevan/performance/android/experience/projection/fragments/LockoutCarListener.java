/*
 * Once the car connection is up, stores the car sensor manager in the lockout fragment and
 * registers the fragment's driving-state listener unless it is already registered.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.support.car.Car;
import android.support.car.CarConnectionCallback;
import android.support.car.CarNotConnectedException;

import android.util.Log;

class LockoutCarListener extends CarConnectionCallback {
  final LockoutFragment lockoutFragment;

  LockoutCarListener(LockoutFragment lockoutFragment) {
    this.lockoutFragment = lockoutFragment;
  }
  @Override
  public void onConnected(Car carConnection) {
    try {
      lockoutFragment.carService = carConnection.getCarManager(android.support.car.hardware.CarSensorManager.class);
      // Locking on the flag makes this check-and-add atomic with the fragment's resume and pause
      // code, so the listener is not added twice.
      synchronized (lockoutFragment.listenerAttached) {
        if (!lockoutFragment.listenerAttached.get()) {
          // listen for sensor type 11 at rate 3
          lockoutFragment.carService.addListener(lockoutFragment.carStateListener, 11, 3);
          lockoutFragment.listenerAttached.set(true);
        }
      }
    } catch (CarNotConnectedException e) {
      // On failure only a warning is logged; if the manager was already stored, the fragment's
      // resume code can still register later.
      Log.w("lockoutFragment", "CarNotConnected!...", e);
    }
  }

  @Override
  public void onDisconnected(Car carConnection) {
  }
}
