/*
 * Collects static helpers with no shared state: lookups from small one-based int codes to names, a
 * two-coordinate pattern predicate, string concatenation shortcuts, a pass-through for a GATT PHY
 * update callback, and checks or conversions that throw on code 0. The name lookups return the
 * four-letter text "null", not a null reference, for codes they do not know.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class StringUtils {
    /**
     * Only codes 1 to 4 are named; 0 and any other value fall through to the "null" text.
     */
    public static String visibilityName(int visibility) {
        switch (visibility) {
            case 0x2: {
                return "VISIBLE";
            }
            case 0x4: {
                return "INVISIBLE";
            }
            case 0x1: {
                return "REMOVED";
            }
            case 0x3: {
                return "GONE";
            }
        }
        return "null";
    }

    public static String timeBaseName(int timeBase) {
        switch (timeBase) {
            case 0x2: {
                return "WALL";
            }
            case 0x3: {
                return "STANDARD";
            }
            case 0x1: {
                return "UTC";
            }
        }
        return "null";
    }


    public static final int[] PERMUTATION_4 = new int[] {0x2, 0x1, 0x4, 0x3};

    /**
     * Source array for getIdentityPermutation, which copies a prefix of it.
     */
    public static final int[] SEQUENCE_17 = new int[] {0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7, 0x8, 0x9, 0xA, 0xB, 0xC, 0xD, 0xE, 0xF, 0x10, 0x11};

    /**
     * Integer division truncates and % keeps the dividend's sign, which shapes each case. Pattern
     * 5 at x=3, y=4 gives 1 + 1 = 2, even, so true. Pattern 7 at x=-1, y=1 gives -1 % 6 = -1,
     * below 3, so true. Pattern 8 and every value outside 1–7 use the default: x=1, y=2 gives 2 %
     * 3 + 3 = 5, odd, so false.
     */
    public static boolean matchesPattern(int pattern, int x, int y) {
        switch (pattern) {
            case 0x1: {
                return (((x + y) & 0x1)) == 0x0;
            }
            case 0x2: {
                return (x & 0x1) == 0x0;
            }
            case 0x3: {
                return y % 3 == 0x0;
            }
            case 0x4: {
                return ((x + y)) % 3 == 0x0;
            }
            case 0x5: {
                return (((((x / 2) + (y / 3))) & 0x1)) == 0x0;
            }
            case 0x6: {
                return ((x * y)) % 6 == 0x0;
            }
            case 0x7: {
                return ((x * y)) % 6 < 0x3;
            }
            default: {
                return (((((((x * y)) % 3 + ((x + y)))) & 0x1)) == 0x0);
            }
        }
    }

    public static void notifyPhyUpdate(GattCallback callback, BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        // Forwards all four arguments to the callback's onPhyUpdate in the same order.
        callback.onPhyUpdate(gatt, txPhy, rxPhy, status);
    }

    public static String string(int value, String prefix) {
        // The prefix comes first despite the parameter order, so string(5, "id=") yields "id=5".
        return ((new StringBuilder(prefix)).append(value).toString());
    }

    public static String string(int value, String prefix, String suffix) {
        return ((new StringBuilder(prefix)).append(value).append(suffix).toString());
    }

    public static String string(String prefix, long value) {
        return ((new StringBuilder(prefix)).append(value).toString());
    }

    public static String string(String value1, String value2) {
        return ((new StringBuilder(value1)).append(value2).toString());
    }

    public static String string(String element, String value1, String value2) {
        return ((new StringBuilder(element).append(value1).append(value2).toString()));
    }

    public static String appendAndBuild(StringBuilder builder, int value, char suffix) {
        // Appends into the caller's builder, so the builder keeps the added text after the call;
        // the returned string is its full contents.
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendAndBuild(StringBuilder builder, int value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendAndBuild(StringBuilder builder, String value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static StringBuilder builder(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static StringBuilder builder(String value) {
        return new StringBuilder().append(value);
    }

    public static StringBuilder builder(String prefix, int first, String middle, int second, String suffix) {
        return new StringBuilder(prefix).append(first).append(middle).append(second).append(suffix);
    }

    public static void checkNotNull(int value, String name) {
        // An int of 0 is treated as the null case; a name of "x" gives the message "x must not be
        // null".
        if (value == 0) {
            throw new NullPointerException(name + " must not be null");
        }
    }

    public static int toZeroBased(int oneBased) {
        // Maps 1 to 0 and 5 to 4; 0 throws NullPointerException, and negatives pass through, so -3
        // becomes -4.
        if (oneBased == 0) {
            throw null;
        }
        return oneBased - 1;
    }

    public static String alarmTypeName(int alarmType) {
        switch (alarmType) {
            case 0x1: {
                return "DATA_SOURCE_LOST";
            }
            case 0x2: {
                return "SENSOR_DATA_ALARM";
            }
        }
        return "null";
    }

    public static String thresholdModeName(int thresholdMode) {
        switch (thresholdMode) {
            case 0x1: {
                return "NORMAL";
            }
            case 0x4: {
                return "NOT_NEGATIVE";
            }
            case 0x2: {
                return "ALWAYS";
            }
            case 0x3: {
                return "NEVER";
            }
            case 0x5: {
                return "EXCEEDS_PAD";
            }
        }
        return "null";
    }

    public static String changeTypeName(int changeType) {
        switch (changeType) {
            case 0x1: {
                return "NONE";
            }
            case 0x2: {
                return "ADDING";
            }
            case 0x3: {
                return "REMOVING";
            }
        }
        return "null";
    }

    /**
     * @return an array holding the first {@code count} values of {@code 1 .. 17}.
     */
    public static int[] getIdentityPermutation(int count) {
        // A count above 17 makes arraycopy throw IndexOutOfBoundsException; a negative count fails
        // earlier with NegativeArraySizeException.
        int[] values = new int[count];
        System.arraycopy(SEQUENCE_17, 0, values, 0, count);
        return values;
    }

    public static long codeToLong(int code) {
        // Codes 1 to 5 map to 0 to 4; any other code throws NullPointerException.
        switch (code) {
            case 0x1: {
                return 0L;
            }
            case 0x2: {
                return 1L;
            }
            case 0x3: {
                return 2L;
            }
            case 0x4: {
                return 3L;
            }
            case 0x5: {
                return 4L;
            }
        }
        throw null;
    }


}
