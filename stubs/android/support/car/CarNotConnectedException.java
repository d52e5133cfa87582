// Stand-in for the car support library's CarNotConnectedException: thrown when a car call is made
// while the car is not connected.
package android.support.car;

/**
 * The car is not connected.
 */
public class CarNotConnectedException extends Exception {
    public CarNotConnectedException() {
    }
}
