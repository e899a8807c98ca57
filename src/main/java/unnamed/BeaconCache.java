package unnamed;

import java.util.HashMap;

/** The latest reading of each sensor by MAC. */
public abstract class BeaconCache {
    public static final HashMap<String, Reading> readings = new HashMap<>();

    public static Reading getReading(String mac) {
        return readings.get(mac);
    }
}
