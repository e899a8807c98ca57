package unnamed;

import java.util.HashMap;

/** The latest reading of each sensor by MAC; a saved sensor's readings are also recorded. */
public abstract class BeaconCache {
    public static final HashMap<String, Reading> readings = new HashMap<>();

    /** A saved sensor's reading goes to dbt_tsdata_<mac>, and event 1 tells the screens. */
    public static void store(Reading reading, boolean saved) {
        readings.put(reading.mac, reading);
        if (saved) {
            TsDataTable.insertRecord(reading);
            EventBus.post(1, reading.mac);
        }
    }

    public static Reading getReading(String mac) {
        return readings.get(mac);
    }
}
