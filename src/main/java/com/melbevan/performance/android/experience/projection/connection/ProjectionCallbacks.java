package com.melbevan.performance.android.experience.projection.connection;

/**
 * Listener for maintaining activity state in projection UI.
 */

public interface ProjectionCallbacks {
  ProjectionActivity getActivity();
  void setProjectionActive(boolean isActive);
  void refreshVendorState();
  void release();
}
