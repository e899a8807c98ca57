/*
 * Tells every beacon handler registered on the controller that bytes went to a beacon. Each
 * handler gets the address, the data and a fixed characteristic UUID string.
 */
package unnamed;

import cn.dalbenor.lib.bluetooth.OnBeaconEventHandler;

import java.util.ArrayList;

/** Tells the handlers, on the main thread, that a frame was written to a beacon. */
public final class UartDataTask implements Runnable {
    public final BleController controller;
    public final String address;
    public final byte[] data;
    public final String text;
    public final int kind;

    public UartDataTask(BleController controller, String address, byte[] data, String text, int kind) {
        this.controller = controller;
        this.address = address;
        this.data = data;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The loop runs over a copy, so a handler that registers or unregisters inside the
        // callback does not disturb it.
        for (OnBeaconEventHandler handler : new ArrayList<>(controller.beaconHandlers)) {
            handler.onDataSentToBeacon(address, data, "6e400002-b5a3-f393-e0a9-e50e24dcca9e");
        }
    }
}
