package unnamed;

import java.util.Comparator;

/** Kind 1 orders the deleted sensors' list (DeviceListAdapter2) by name. */
public final class DeviceComparator implements Comparator<DeviceRecord> {
    public final int kind;

    public DeviceComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(DeviceRecord a, DeviceRecord b) {
        switch (kind) {
            case 1:
                return String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name));
        }
        return 0;
    }
}
