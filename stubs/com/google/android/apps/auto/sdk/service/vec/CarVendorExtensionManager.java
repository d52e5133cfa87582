// Stand-in for the Android Auto SDK's CarVendorExtensionManager: one vendor extension channel
// between the app and the car. The car's side (a run or test) hands packets to the static
// deliver(byte[]); a thread of this class passes each, in order, to the listener of every open
// manager (packets with no listener are lost, as on a car). What the app sends with sendData is
// kept and read back with sentData().
package com.google.android.apps.auto.sdk.service.vec;

import android.support.car.Car;
import android.support.car.CarNotConnectedException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends and receives raw packets on one vendor extension channel.
 */
public class CarVendorExtensionManager {
    /**
     * Told of each packet from the car, on the delivery thread.
     */
    public interface CarVendorExtensionListener {
        void onData(CarVendorExtensionManager manager, byte[] data);
    }

    private static final CopyOnWriteArrayList<CarVendorExtensionManager> LISTENING = new CopyOnWriteArrayList<>();
    private static final BlockingQueue<byte[]> PACKETS = new LinkedBlockingQueue<>();
    private static final List<byte[]> SENT = new CopyOnWriteArrayList<>();
    private static Thread deliveryThread;

    private final Car car;
    private volatile CarVendorExtensionListener listener;
    private volatile boolean released;

    public CarVendorExtensionManager(Car car) {
        this.car = car;
    }

    /**
     * The car's side: a packet from the car, delivered on the delivery thread.
     */
    public static synchronized void deliver(byte[] packet) {
        if (deliveryThread == null || !deliveryThread.isAlive()) {
            deliveryThread = new Thread(CarVendorExtensionManager::deliverPackets, "CarVendorExtension");
            deliveryThread.setDaemon(true);
            deliveryThread.start();
        }
        PACKETS.add(packet.clone());
    }

    private static void deliverPackets() {
        try {
            while (true) {
                byte[] packet = PACKETS.take();
                for (CarVendorExtensionManager manager : LISTENING) {
                    CarVendorExtensionListener l = manager.listener;
                    if (l != null && manager.car.isConnected()) {
                        l.onData(manager, packet);
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The car's side: every packet the app has sent, oldest first.
     */
    public static List<byte[]> sentData() {
        return new ArrayList<>(SENT);
    }

    public void registerListener(CarVendorExtensionListener listener) {
        this.listener = listener;
        LISTENING.addIfAbsent(this);
    }

    public void unregisterListener() {
        listener = null;
        LISTENING.remove(this);
    }

    public void sendData(byte[] data) throws CarNotConnectedException {
        if (released || !car.isConnected()) {
            throw new CarNotConnectedException();
        }
        SENT.add(data.clone());
    }

    public void release() {
        unregisterListener();
        released = true;
    }
}
