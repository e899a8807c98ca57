package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/** The scan side of the controller: the beacons seen and the timer that ages them. */
public class ScanContext {
    public DeviceMap beacons;
    public BleController controller;
    public Timer timer;

    /** Beacons that want a connection and are disconnected now (not connecting). */
    public List<BeaconInfo> snapshot() {
        List<BeaconInfo> list = new ArrayList<>();
        for (BeaconInfo beacon : beacons.map.values()) {
            if (beacon.autoConnect && beacon.state == ConnectionState.Disconnected) {
                list.add(beacon);
            }
        }
        return list;
    }
}
