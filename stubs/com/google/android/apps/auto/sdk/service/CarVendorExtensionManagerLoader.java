// Stand-in for the Android Auto SDK's CarVendorExtensionManagerLoader: opens a vendor extension
// channel of the car (a channel to the car maker's head-unit service). The car offers every channel
// unless its side names its channels with setChannels, so a run or test can also play a car that
// lacks the app's channel.
package com.google.android.apps.auto.sdk.service;

import android.support.car.Car;
import android.support.car.CarNotConnectedException;

import com.google.android.apps.auto.sdk.service.vec.CarVendorExtensionManager;

import java.util.Arrays;
import java.util.List;

/**
 * Gives the manager of one vendor extension channel.
 */
public class CarVendorExtensionManagerLoader {
    private static volatile List<String> channels;

    private final Car car;

    public CarVendorExtensionManagerLoader(Car car) {
        this.car = car;
    }

    /**
     * The car's side: the channels the car offers; null for any.
     */
    public static void setChannels(String... names) {
        channels = names == null ? null : Arrays.asList(names);
    }

    /**
     * @return the manager of the channel, or null when the car does not offer it
     */
    public CarVendorExtensionManager getManager(String channel) throws CarNotConnectedException {
        if (!car.isConnected()) {
            throw new CarNotConnectedException();
        }
        List<String> offered = channels;
        return offered == null || offered.contains(channel) ? new CarVendorExtensionManager(car) : null;
    }
}
