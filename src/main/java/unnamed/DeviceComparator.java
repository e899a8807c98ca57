package unnamed;

import java.util.Comparator;

/** Orders saved sensors for the lists (kinds 0-2): by name, then by MAC. */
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
