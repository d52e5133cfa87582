// Stand-in for the car support library's Car: the app's connection to the car's services. No car
// service runs here; connect() and disconnect() report to the callback on the main thread, and the
// managers (sensors, the vendor extension loader) are the stand-ins that a run or test feeds from
// the car's side.
package android.support.car;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.car.hardware.CarSensorManager;

import com.google.android.apps.auto.sdk.service.CarVendorExtensionManagerLoader;

/**
 * A connection to the car.
 */
public class Car {
    public static final String SENSOR_SERVICE = "sensor";
    public static final String VENDOR_EXTENSION_LOADER_SERVICE = "vec_loader";

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final CarConnectionCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;
    private CarSensorManager sensorManager;

    private Car(CarConnectionCallback callback) {
        this.callback = callback;
    }

    public static Car createCar(Context context, CarConnectionCallback callback) {
        return new Car(callback);
    }

    public synchronized void connect() {
        if (state != DISCONNECTED) {
            return;
        }
        state = CONNECTING;
        mainHandler.post(() -> {
            synchronized (Car.this) {
                // disconnect() before this ran cancels the connection.
                if (state != CONNECTING) {
                    return;
                }
                state = CONNECTED;
            }
            callback.onConnected(Car.this);
        });
    }

    public synchronized void disconnect() {
        boolean wasConnected = state == CONNECTED;
        state = DISCONNECTED;
        if (sensorManager != null) {
            sensorManager.release();
            sensorManager = null;
        }
        if (wasConnected) {
            mainHandler.post(() -> callback.onDisconnected(Car.this));
        }
    }

    public synchronized boolean isConnected() {
        return state == CONNECTED;
    }

    public synchronized boolean isConnecting() {
        return state == CONNECTING;
    }

    public synchronized Object getCarManager(String serviceName) throws CarNotConnectedException {
        if (state != CONNECTED) {
            throw new CarNotConnectedException();
        }
        switch (serviceName) {
            case SENSOR_SERVICE:
                if (sensorManager == null) {
                    sensorManager = new CarSensorManager(this);
                }
                return sensorManager;
            case VENDOR_EXTENSION_LOADER_SERVICE:
                return new CarVendorExtensionManagerLoader(this);
            default:
                return null;
        }
    }

    public <T> T getCarManager(Class<T> managerClass) throws CarNotConnectedException {
        String serviceName = managerClass == CarSensorManager.class ? SENSOR_SERVICE
                : managerClass == CarVendorExtensionManagerLoader.class ? VENDOR_EXTENSION_LOADER_SERVICE : "";
        return managerClass.cast(getCarManager(serviceName));
    }
}
