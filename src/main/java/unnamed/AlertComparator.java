package unnamed;

import java.util.Comparator;

/** Kind 4: pending alarms, soonest first. */
public final class AlertComparator implements Comparator<Object> {
    public final int kind;

    public AlertComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        return Integer.compare(((AlertEntry) a).delaySeconds, ((AlertEntry) b).delaySeconds);
    }
}
