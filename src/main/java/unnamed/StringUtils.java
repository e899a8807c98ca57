package unnamed;

import android.bluetooth.BluetoothGatt;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class StringUtils {
    /**
     * The prefix comes first despite the argument order: string(5, "n=") gives "n=5".
     */
    public static String string(int value, String prefix) {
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

    /**
     * Appends to the caller's builder and returns its whole content, including anything it already
     * held.
     */
    public static String appendAndBuild(StringBuilder builder, int value, char suffix) {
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

    /**
     * Zero has no zero-based form, so `throw null` raises a NullPointerException. Example: 3
     * becomes 2.
     */
    public static int toZeroBased(int visibilityState) {
        if (visibilityState == 0) {
            throw null;
        }
        return visibilityState - 1;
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

}
