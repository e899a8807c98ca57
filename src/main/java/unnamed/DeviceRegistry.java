package unnamed;

import android.database.Cursor;

import java.util.HashMap;

/** The saved sensors of dbt_tsensors by MAC, deleted ones included. */
public abstract class DeviceRegistry {
    public static final HashMap<String, DeviceRecord> devices = new HashMap<>();

    public static void load() {
        devices.clear();
        try (Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select * from dbt_tsensors", null)) {
            while (cursor.moveToNext()) {
                DeviceRecord record = BeaconUtils.readRecord(cursor);
                devices.put(record.mac, record);
            }
        }
    }

    /** The sensors that are not deleted. */
    public static HashMap<String, DeviceRecord> getAll() {
        HashMap<String, DeviceRecord> all = new HashMap<>();
        for (DeviceRecord record : devices.values()) {
            if (!record.deleted) {
                all.put(record.mac, record);
            }
        }
        return all;
    }

    /** The saved sensor with this MAC, deleted or not; null if there is none. */
    public static DeviceRecord getByMac(String mac) {
        return devices.get(mac);
    }

    /** A saved sensor that is not deleted, or null. */
    public static DeviceRecord find(String mac) {
        DeviceRecord record = devices.get(mac);
        return record != null && !record.deleted ? record : null;
    }

    /** followed = false deletes the sensor: it leaves the list and shows under deleted sensors. */
    public static void updateDevice(DeviceRecord record, boolean followed) {
        record.deleted = !followed;
        save(record);
    }

    public static void save(DeviceRecord record) {
        BeaconUtils.saveSensor(record);
        devices.put(record.mac, record);
    }

}
