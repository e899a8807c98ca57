package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/** The beacons seen by the scan, by MAC. */
public class DeviceMap {
    public ConcurrentHashMap<String, BeaconInfo> map;

    public BeaconInfo find(String mac) {
        return mac == null ? null : map.get(mac);
    }
}
