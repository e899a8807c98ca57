package unnamed;

import android.database.Cursor;

import java.util.Date;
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

    /** How many readings of a sensor are stored between two times, both included; 0 without a table. */
    public static long countReadings(String mac, Date from, Date to) {
        try (Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select count(*) from " + TsDataTable.tableName(mac)
                + " where date_create between ? and ?", new String[]{String.valueOf(from.getTime()), String.valueOf(to.getTime())})) {
            return cursor.moveToNext() ? cursor.getLong(0) : 0L;
        } catch (Exception e) {
            return 0L;
        }
    }

    public static Reading getReading(String mac) {
        return readings.get(mac);
    }
}
