// Stand-in for the car support library's CarConnectionCallback: told when a Car connects and
// disconnects.
package android.support.car;

/**
 * Connection events of a Car, delivered on the main thread.
 */
public abstract class CarConnectionCallback {
    public abstract void onConnected(Car car);

    public abstract void onDisconnected(Car car);
}
