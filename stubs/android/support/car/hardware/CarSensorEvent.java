// Stand-in for the car support library's CarSensorEvent: one reading of a car sensor, a plain
// value. The car's side makes it, e.g. new CarSensorEvent(SENSOR_TYPE_DRIVING_STATUS, time,
// status), and hands it to CarSensorManager.dispatch.
package android.support.car.hardware;

/**
 * A sensor reading: its type, time (ns) and values.
 */
public class CarSensorEvent {
    /** Driving status bit: no video may be shown. */
    public static final int DRIVE_STATUS_NO_VIDEO = 1;

    public final int sensorType;
    public final long timestamp;
    public final int[] intValues;

    public CarSensorEvent(int sensorType, long timestamp, int... intValues) {
        this.sensorType = sensorType;
        this.timestamp = timestamp;
        this.intValues = intValues;
    }

    /**
     * The driving status (restriction bits) of a SENSOR_TYPE_DRIVING_STATUS event.
     */
    public static class DrivingStatusData {
        public final long timestamp;
        public final int status;

        public DrivingStatusData(long timestamp, int status) {
            this.timestamp = timestamp;
            this.status = status;
        }
    }

    public DrivingStatusData getDrivingStatusData() {
        if (sensorType != CarSensorManager.SENSOR_TYPE_DRIVING_STATUS) {
            throw new UnsupportedOperationException("not a driving status event: " + sensorType);
        }
        return new DrivingStatusData(timestamp, intValues[0]);
    }
}
