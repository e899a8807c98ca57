package unnamed;

import java.io.Serializable;

public final class GregorianCalendarRules extends CalendarBase implements Serializable {
    public static final GregorianCalendarRules INSTANCE = new GregorianCalendarRules();

    public static boolean isLeapYear(long prolepticYear) {
        // (prolepticYear & 3) == 0 tests divisibility by 4 and also holds for negative years in two's
        // complement. 1900 is not a leap year; 2000 is.
        return (prolepticYear & 3) == 0 && (prolepticYear % 100 != 0 || prolepticYear % 400 == 0);
    }

    /**
     * Deserialization returns the shared INSTANCE instead of a new object.
     */
    private Object readResolve() {
        return INSTANCE;
    }

    public GregorianCalendarRules() {
        super(0);
    }
}
