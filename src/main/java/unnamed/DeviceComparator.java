package unnamed;

import java.util.Comparator;

/**
 * Orders sensor lists by name, then by MAC for equal names. Every list (kind 0 the graph options,
 * 1 the deleted sensors, 2 the sensor list) is sorted the same way.
 */
public final class DeviceComparator implements Comparator<DeviceRecord> {
    public final int kind;

    public DeviceComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(DeviceRecord a, DeviceRecord b) {
        int byName = String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name));
        return byName != 0 ? byName : String.valueOf(a.mac).compareTo(String.valueOf(b.mac));
    }
}
