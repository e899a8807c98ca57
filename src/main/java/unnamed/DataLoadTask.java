package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Finds the most recent day with readings of the chosen sensors, off the UI thread, and hands it
 * (or null) to DeferredAction 12 or 13. Kind 0 ("latest") looks at the last 30 days, kind 1
 * ("all") back to the oldest stored reading.
 */
public final class DataLoadTask implements Runnable {
    public final TrendChartFragment fragment;
    public final int kind;

    public DataLoadTask(TrendChartFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Calendar day = BeaconUtils.startOfDay(Calendar.getInstance());
        Calendar found = null;
        for (int i = 0; (kind != 0 || i < 30) && hasDataUpTo(day); i++) {
            if (TrendChartFragment.hasDataOnDay(day)) {
                found = day;
                break;
            }
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        fragment.getHostActivity().runOnUiThread(new DeferredAction(kind == 0 ? 12 : 13, this, found));
    }

    /** Whether any chosen sensor has a reading from before the end of this day. */
    private static boolean hasDataUpTo(Calendar day) {
        for (Object mac : AppSettings2.deviceMacs) {
            if (BeaconCache.countReadings((String) mac, new Date(0), BeaconUtils.endOfDay(day).getTime()) > 0L) {
                return true;
            }
        }
        return false;
    }
}
