package com.melbevan.performance.android.experience.projection.fragments;

import a.b.a.b_2;
import a.b.a.d_2;
import a.b.a.f;

import android.util.Log;

/**
 * Receives car connection callbacks for a LockoutFragment and attaches its car state listener once
 * connected.
 */
class LockoutCarListener extends d_2 {
  final LockoutFragment lockoutFragment;

  LockoutCarListener(LockoutFragment lockoutFragment) {
    this.lockoutFragment = lockoutFragment;
  }
  @Override
  public void a(b_2 carConnection) {
    try {
      lockoutFragment.carService = carConnection.a(a.b.a.a.b_2.class);
      // Locks the same monitor as onResume and onPause, so the listener is added at most once.
      synchronized (lockoutFragment.listenerAttached) {
        if (!lockoutFragment.listenerAttached.get()) {
          // listen for sensor type 11 at rate 3
          lockoutFragment.carService.addListener(lockoutFragment.carStateListener, 11, 3);
          lockoutFragment.listenerAttached.set(true);
        }
      }
    } catch (f e) {
      // The flag stays false here, so a later onResume can still attach the listener if carService
      // is set.
      Log.w("lockoutFragment", "CarNotConnected!...", e);
    }
  }

  @Override
  public void b(b_2 carConnection) {
  }
}
