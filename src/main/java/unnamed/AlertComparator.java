package unnamed;

import java.util.Comparator;

/** Kind 4: pending alarms, soonest first. Kinds 2 and 3: the bulk screens' sensors, as every sensor list is sorted. */
public final class AlertComparator implements Comparator<Object> {
    public final int kind;

    public AlertComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        if (kind != 4) {
            return new DeviceComparator(kind).compare((DeviceRecord) a, (DeviceRecord) b);
        }
        return Integer.compare(((AlertEntry) a).delaySeconds, ((AlertEntry) b).delaySeconds);
    }
}
