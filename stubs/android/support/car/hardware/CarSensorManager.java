// Stand-in for the car support library's CarSensorManager: the car's sensors. No car sends
// readings here; the car's side (a run or test) calls the static dispatch(CarSensorEvent), which
// hands the event on the main thread to every listener registered for its sensor type.
package android.support.car.hardware;

import android.os.Handler;
import android.os.Looper;
import android.support.car.Car;
import android.support.car.CarNotConnectedException;
import android.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sensor listeners of one Car.
 */
public class CarSensorManager {
    public static final int SENSOR_TYPE_DRIVING_STATUS = 11;

    /**
     * Told of each reading of the sensor types it is registered for.
     */
    public interface OnSensorChangedListener {
        void onSensorChanged(CarSensorManager manager, CarSensorEvent event);
    }

    private static final List<CarSensorManager> MANAGERS = new CopyOnWriteArrayList<>();
    /** The last reading of each sensor type, handed to a listener when it registers. */
    private static final Map<Integer, CarSensorEvent> LAST_EVENTS = new ConcurrentHashMap<>();

    private final Car car;
    private final List<Pair<OnSensorChangedListener, Integer>> listeners = new CopyOnWriteArrayList<>();

    public CarSensorManager(Car car) {
        this.car = car;
        MANAGERS.add(this);
    }

    /**
     * The car's side: a new sensor reading.
     */
    public static void dispatch(CarSensorEvent event) {
        LAST_EVENTS.put(event.sensorType, event);
        for (CarSensorManager manager : MANAGERS) {
            for (Pair<OnSensorChangedListener, Integer> entry : manager.listeners) {
                if (entry.second == event.sensorType) {
                    manager.post(entry, event);
                }
            }
        }
    }

    private void post(Pair<OnSensorChangedListener, Integer> entry, CarSensorEvent event) {
        // Only listeners still registered when the event comes up are told.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(entry)) {
                entry.first.onSensorChanged(this, event);
            }
        });
    }

    public boolean addListener(OnSensorChangedListener listener, int sensorType, int rate)
            throws CarNotConnectedException {
        if (!car.isConnected()) {
            throw new CarNotConnectedException();
        }
        Pair<OnSensorChangedListener, Integer> entry = new Pair<>(listener, sensorType);
        if (!listeners.contains(entry)) {
            listeners.add(entry);
            CarSensorEvent last = LAST_EVENTS.get(sensorType);
            if (last != null) {
                post(entry, last);
            }
        }
        return true;
    }

    public void removeListener(OnSensorChangedListener listener, int sensorType) {
        listeners.remove(new Pair<>(listener, sensorType));
    }

    /**
     * Drops the listeners when the car disconnects.
     */
    public void release() {
        listeners.clear();
        MANAGERS.remove(this);
    }
}
