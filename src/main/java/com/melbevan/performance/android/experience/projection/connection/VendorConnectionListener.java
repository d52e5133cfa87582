package com.melbevan.performance.android.experience.projection.connection;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedUnexpectedFailureVehicleFragment;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedUnsupportedVehicleFragment;
import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;

/**
 * A class that listens to the connection status of the  {@link VendorExtensionManagerService}.
 */
class VendorConnectionListener implements VendorExtensionManagerService.Listener {
  final ProjectionServiceConnection connection;

  VendorConnectionListener(ProjectionServiceConnection connection) {
    this.connection = connection;
  }

  /**
   * A car that is not connected, or waiting for the API client, causes no screen change here.
   */
  @Override
  public void onCarNotConnected() {
  }

  @Override
  public void onCarNotSupported() {
    // Replaces the main container without a back-stack entry, so Back cannot return to the earlier
    // screen. commit() throws if the activity has already saved its state.
    connection.activity.getSupportFragmentManager().beginTransaction()
        .replace(R.id.main_container, ProjectedUnsupportedVehicleFragment.newInstance())
        .commit();
  }

  @Override
  public void onWaitingForApiClient() {
  }

  @Override
  public void onConnectionFailed() {
    connection.activity.getSupportFragmentManager().beginTransaction()
        .replace(R.id.main_container, ProjectedUnexpectedFailureVehicleFragment.newInstance())
        .commit();
  }

  @Override
  public void onDisconnected() {

  }
}
