package com.melbevan.performance.android.experience.projection.fragments;

import a.b.a.a.a_2;
import a.b.a.a.b_2;

/**
 * Passes the lockout bit of the car's sensor events on to the fragment.
 */
class LockoutCarStateListener implements b_2.a_2 {
  final LockoutFragment lockoutFragment;

  LockoutCarStateListener(LockoutFragment lockoutFragment){
    this.lockoutFragment = lockoutFragment;

  }

  @Override
  public void a(b_2 carService, a_2 event) {
    // Only type 11 is handled, the sensor type registered in LockoutFragment. Other events are
    // ignored.
    if (event.c == 11) {
      // the lowest status bit marks the lockout
      final boolean lockedOut = (event.a().b & 1) > 0;
      lockoutFragment.setLockedOut(lockedOut);
    }
  }
}
