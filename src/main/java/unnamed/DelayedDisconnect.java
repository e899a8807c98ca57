package unnamed;

/** Closes a beacon's GATT link once its disconnect has gone through. */
public final class DelayedDisconnect implements Runnable {
    public final BeaconInfo beacon;
    public final int kind;

    public DelayedDisconnect(BeaconInfo beacon, int kind) {
        this.beacon = beacon;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (beacon.gatt != null) {
            beacon.gatt.close();
            beacon.gatt = null;
        }
    }
}
