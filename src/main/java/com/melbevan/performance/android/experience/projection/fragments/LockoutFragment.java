/*
 * Base fragment that opens a car connection on creation and keeps a driving-state sensor listener
 * registered while resumed, passing lockout changes to subclasses. The connection callback and the
 * resume and pause hooks share the sensor manager and an attached flag. onCreate starts the
 * connection. Registration happens in whichever of the connection callback or onResume runs once
 * the manager is known. onPause unregisters, and onDestroy disconnects.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.support.car.hardware.CarSensorManager;
import android.support.car.CarNotConnectedException;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melbevan.performance.android.experience.projection.connection.ProjectionCallbacks;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fragments that depend on a car connection subclass this and implement setLockedOut(boolean)
 * to react to the car's lockout state.
 */
public abstract class LockoutFragment extends Fragment {
  /**
   * Null until the car connection reports connected, and again after destroy; resume and pause
   * skip sensor work while it is null.
   */
  CarSensorManager carService;
  CarSensorManager.OnSensorChangedListener carStateListener = new LockoutCarStateListener(this);
  private ProjectionCallbacks projectedCarListener;
  private android.support.car.Car carConnection;
  /**
   * Tells whether the listener is registered; it is read and changed only inside blocks
   * synchronized on this object.
   */
  AtomicBoolean listenerAttached = new AtomicBoolean(false);

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // The host, not the context, must implement the callbacks; a host that does not makes attach
      // fail with a ClassCastException.
      projectedCarListener = (ProjectionCallbacks) getHost();
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString()
            + " must implement ProjectionCallbacks");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        carConnection = android.support.car.Car.createCar(this.getContext(), new LockoutCarListener(this));
        carConnection.connect();
    }

  @Override
  public void onDestroy() {
    carService = null;
    if (carConnection != null) {
      carConnection.disconnect();
      carConnection = null;
    }
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    projectedCarListener = null;
  }

  @Override
  public void onPause() {
    super.onPause();
    synchronized(listenerAttached){
      if (carService != null) {
        carService.removeListener(carStateListener, 11);
        listenerAttached.set(false);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Set in onAttach and cleared in onDetach.
    projectedCarListener.refreshVendorState();
    synchronized(listenerAttached){
      try {
        // If adding throws, the flag stays false, so a later resume tries again.
        if (carService != null && !listenerAttached.get()) {
          carService.addListener(carStateListener, 11, 3);
          listenerAttached.set(true);
        }
      } catch (IllegalArgumentException | CarNotConnectedException e) { }
    }
  }


  /**
   * @param isLockedOut true when the car reports a lockout, otherwise false
   */
  public abstract void setLockedOut(boolean isLockedOut);

}
