/*
 * Keeps a link to a vendor extension channel on a connected car and reports its progress to a
 * ConnectionListener. start creates or connects the Car client, and once it connects,
 * ApiClientCallbacks calls connect. connect loads the manager, registers a listener for incoming
 * data and sends a hello message. Incoming bytes reach the listener's onData through
 * VendorDataListener. stop, a car disconnect or finalization releases the manager after sending a
 * goodbye, and stop and finalization also drop the client. The methods that touch the manager and
 * client fields are synchronized on this object.
 */
package com.melbevan.performance.android.experience.services.vendorextension;

import android.support.car.Car;
import android.support.car.CarNotConnectedException;

import android.content.Context;
import android.util.Log;

import app.telemetry.ByteReader;
import app.telemetry.VehicleEvent;

import com.google.android.apps.auto.sdk.service.CarVendorExtensionManagerLoader;
import com.google.android.apps.auto.sdk.service.vec.CarVendorExtensionManager;
import com.google.protobuf.CodedOutputStream;

public class CarVendorExtensionConnector {
  public interface ConnectionListener {
    void onCarNotConnected();

    void onCarNotSupported();

    void onConnected();

    void onConnectionFailed();

    void onData(byte[] data);

    void onWaitingForApiClient();
  }

  public static final String TAG = "VendorExtensionManager";
  /**
   * Created once in the constructor and registered with each new manager, so data from any manager
   * reaches this connector's callback.
   */
  private CarVendorExtensionManager.CarVendorExtensionListener vendorDataListener;
  /**
   * Package-visible so ApiClientCallbacks and VendorDataListener can report through it.
   */
  ConnectionListener callback;
  private CarVendorExtensionManager manager;
  private Car apiClient;
  private Context context;

  public CarVendorExtensionConnector(Context context, ConnectionListener callback) {
    this.vendorDataListener = new VendorDataListener(this);
    this.context = context;
    this.callback = callback;
  }

  /**
   * Builds a frame made of a length field, a byte of value 1, the event number and the payload,
   * and then sends it. The array holds the payload plus 5 bytes, and the length field holds that
   * size minus 2: a 10-byte payload gives a 15-byte array whose length field is 13. It returns
   * false without sending when the size exceeds 32767, the largest signed 16-bit value, and also
   * when the send throws.
   */
  private boolean sendMessage(VehicleEvent vehicleEvent, byte[] payload) {
    final int fixedPayloadSize = 3;
    final int messageTypeSize = 2;
    int payloadSize = payload.length + fixedPayloadSize + messageTypeSize;
    if (payloadSize > 32767) {
      return false;
    }

    try {
      byte[] heyWorld = new byte[payloadSize];
      CodedOutputStream payloadStream = CodedOutputStream.newInstance(heyWorld);
      // payload size w/o the 2 leading size bytes
      payloadStream.writeRawBytes(ByteReader.toBytes(payloadSize - 2));
      payloadStream.writeRawByte((byte) 1);
      // the event number
      payloadStream.writeRawBytes(ByteReader.toBytes(vehicleEvent.getNumber()));
      // the event params
      payloadStream.writeRawBytes(payload);
      payloadStream.flush();
      manager.sendData(heyWorld);
      return true;
    } catch (CarNotConnectedException eCfgConnectionException) {
      Log.d(TAG, "Car not connected when attempting to say Goodbye, it's ok...");
    } catch (Exception eEx) {
      Log.w(TAG, "sending data to VE failed...", eEx);
    }

    return false;
  }

  final synchronized void connect() {
    try {
      Log.v(TAG, "getting vendor extension manager");
      // Releasing first means a second connect sends a goodbye to the old manager and unregisters
      // it before a new one is taken.
      releaseManager();
      if (this.apiClient == null) {
        return;
      }
      CarVendorExtensionManagerLoader loader = (CarVendorExtensionManagerLoader) this.apiClient.getCarManager("vec_loader");
      this.manager = loader.getManager("com.melbevan.android.datalogger.huservice");

      // A null manager means the car offers no such channel, so this is reported as unsupported
      // rather than as a failure.
      if (null != this.manager) {
        this.manager.registerListener(this.vendorDataListener);
        byte[] b = "Hello DataLogger!".getBytes();
        sendMessage(VehicleEvent.VE_HELLO, b);
        callback.onConnected();
      } else {
        Log.i(TAG, "Car not supported opening VEC!");
        if (null != callback) {
          callback.onCarNotSupported();
        }
      }
    } catch (CarNotConnectedException eResolutionException) {
      Log.i(TAG, "Car not connected opening VEC!");
      if (null != callback) {
        callback.onCarNotConnected();
      }
    } catch (SecurityException eEx) {
      Log.w(TAG, "SecurityException opening VEC!", eEx);
      if (null != callback)
      {
        callback.onConnectionFailed();
      }
    } catch (IllegalStateException eEx) {
      Log.e(TAG, "IllegalState accessing VEC!", eEx);
      if (null != callback)
      {
        callback.onConnectionFailed();
      }
    } catch (Exception eCfgConnectionException) {
      Log.e(TAG, "Connecting to vendor extension failed.", eCfgConnectionException);
      if (null != callback)
      {
        callback.onConnectionFailed();
      }
    }
  }

  /**
   * The client field is cleared even when disconnect throws a NullPointerException, so a later
   * start builds a fresh Car.
   */
  private synchronized void disconnectApiClient() {
    if (this.apiClient != null) {
      try {
        this.apiClient.disconnect();
      } catch (NullPointerException eEx) {
        Log.w(TAG, "failed disconnect, continuing...", eEx);
      }
      this.apiClient = null;
    }
  }

  /**
   * Does nothing when no manager is held. Otherwise it sends the goodbye while the manager is
   * still usable, then unregisters and releases it. Exceptions from those two steps are logged and
   * swallowed, so the field is cleared.
   */
  final synchronized void releaseManager() {
    if (this.manager == null) {
      return;
    }

    // Send Goodbye
    byte[] b = "Goodbye DataLogger!".getBytes();
    sendMessage(VehicleEvent.VE_GOODBYE, b);

    try {
      this.manager.unregisterListener();
    } catch (Exception eEx) {
      Log.w(TAG, "caught miscellaneous exception unregistering listener...", eEx);
    }

    try {
      this.manager.release();
    } catch (Exception eEx) {
      Log.w(TAG, "caught miscellaneous exception closing VendorExtensionManager...", eEx);
    }
    this.manager = null;
  }

  /**
   * There are three cases. With no client it creates one whose callbacks will later call connect;
   * with a connected client it opens the manager now; otherwise it tells the listener it is
   * waiting. Afterwards the client is asked to connect unless it is already connected or
   * connecting, which is how a newly created client starts.
   */
  public synchronized void start() {
    if (this.apiClient == null) {
      apiClient = Car.createCar(this.context, new ApiClientCallbacks(this));
    } else if (this.apiClient.isConnected()) {
      Log.v(TAG, "onStart: already connected to GoogleApiClient; getting VendorExtensionManager");
      connect();
    } else {
      Log.v(TAG, "onStart: not connected to GoogleApiClient yet; get VendorExtensionManager when connected");
      if (null != callback) {
        callback.onWaitingForApiClient();
      }
    }

    if (this.apiClient.isConnected() || this.apiClient.isConnecting()) {
      return;
    }
    Log.v(TAG, "onStart: Connecting to GoogleApiClient");
    this.apiClient.connect();
  }

  /**
   * The manager and its goodbye are handled before the client is disconnected and cleared.
   */
  public synchronized void stop() {
    Log.v(TAG, "onStop: releasing vendor extension manager");

    releaseManager();

    disconnectApiClient();
  }

  /**
   * Repeats the cleanup of stop when the object is collected without it; both steps do nothing
   * when their fields are already null.
   */
  @Override
  protected void finalize() throws Throwable {
    releaseManager();
    disconnectApiClient();
    super.finalize();
  }
}
