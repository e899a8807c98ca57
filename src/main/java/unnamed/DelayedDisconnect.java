package unnamed;

import android.bluetooth.BluetoothGatt;

/**
 * Closes a beacon's GATT link once its disconnect has gone through. The link is the one the beacon
 * held when the disconnect happened: a new connect made meanwhile keeps its own.
 */
public final class DelayedDisconnect implements Runnable {
    public final BeaconInfo beacon;
    public final int kind;
    private final BluetoothGatt gatt;

    public DelayedDisconnect(BeaconInfo beacon, int kind) {
        this.beacon = beacon;
        this.kind = kind;
        this.gatt = beacon.gatt;
    }

    @Override
    public void run() {
        if (gatt != null) {
            gatt.close();
            if (beacon.gatt == gatt) {
                beacon.gatt = null;
            }
        }
    }
}
