package unnamed;

import java.util.Comparator;

/** Kinds 0, 2 and 3 order the bulk screens' sensors by name; kind 4 orders pending alarms, soonest first. */
public final class AlertComparator implements Comparator<Object> {
    public final int kind;

    public AlertComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (kind) {
            case 0:
            case 2:
            case 3:
                return String.valueOf(((DeviceRecord) a).name).compareToIgnoreCase(String.valueOf(((DeviceRecord) b).name));
            case 4:
                return Integer.compare(((AlertEntry) a).delaySeconds, ((AlertEntry) b).delaySeconds);
        }
        return 0;
    }
}
