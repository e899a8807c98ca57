package unnamed;

import java.util.TimerTask;

/**
 * Kind 1, every 3 s on the scan timer: a beacon not heard for 5 s loses 2 dB, so signal filters
 * drop sensors that went away. Kind 0, every second on the main screen's timer: refreshes the
 * sensor list when the service flagged a change.
 */
public final class ScheduledTask extends TimerTask {
    public final int kind;
    public final Object target;

    public ScheduledTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 1) {
            ScanContext scanContext = (ScanContext) target;
            long now = System.currentTimeMillis();
            for (BeaconInfo beacon : scanContext.beacons.map.values()) {
                if (now - beacon.lastAdvTime > 5000L) {
                    beacon.rssi -= 2;
                }
            }
        } else {
            SearchScreen.refreshIfNeeded();
        }
    }
}
