/*
 * Keeps display and alarm settings in static fields backed by four SharedPreferences files.
 * loadSettings opens any handle that is still null and reads every value, with defaults. It also
 * rebuilds the graph colour palette. The two setters update a field and then write through the
 * handles that loadSettings opens, so loadSettings is expected to run first.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public abstract class AppSettings2 {
    /**
     * MAC strings of the devices chosen for the graph, stored on disk as one space-separated
     * string.
     */
    public static ArrayList deviceMacs;
    /**
     * Graph type code: 1 temperature, 2 pressure, 3 altitude, 4 humidity.
     */
    public static int graphType;
    public static final ArrayList graphColors = new ArrayList<>();
    /** The stored "CorF" flag: true means temperatures are shown in °C. */
    public static boolean useCelsius;
    public static boolean alarmSoundEnabled;
    public static boolean alarmVibrateEnabled;
    public static int alarmTimeLength;

    public static void loadSettings(Context context) {
        int graphTypeInt;
        // Each handle is opened only while it is still null, and is then reused here and by the
        // setters.
        if (PreferenceStore.temperaturePrefs == null) {
            PreferenceStore.temperaturePrefs = context.getSharedPreferences("TemperatureUnit", Context.MODE_PRIVATE);
        }
        if (BeaconUtils.settingsPrefs == null) {
            BeaconUtils.settingsPrefs = context.getSharedPreferences("TSENSOR_SPDB", Context.MODE_PRIVATE);
        }
        if (BeaconUtils.deviceCachePrefs == null) {
            BeaconUtils.deviceCachePrefs = context.getSharedPreferences("DeviceMacShowInGraph", Context.MODE_PRIVATE);
        }
        if (BeaconUtils.appPrefs == null) {
            BeaconUtils.appPrefs = context.getSharedPreferences("GraphType", Context.MODE_PRIVATE);
        }
        // Defaults used when nothing is stored: Celsius, alarm sound
        // and vibration on, alarm length 10.
        useCelsius = PreferenceStore.temperaturePrefs.getBoolean("CorF", true);
        alarmSoundEnabled = BeaconUtils.settingsPrefs.getBoolean("ALARM_SOUND_ENABLED", true);
        alarmVibrateEnabled = BeaconUtils.settingsPrefs.getBoolean("ALARM_VIBRATE_ENABLED", true);
        alarmTimeLength = BeaconUtils.settingsPrefs.getInt("ALARM_TIME_LENGTH", 10);
        String storedMacs = BeaconUtils.deviceCachePrefs.getString("device_mac_graph", "");
        ArrayList macs = new ArrayList<>();
        // An empty stored string gives an empty list, because "".split(" ") would yield one empty
        // element. A stored "aa bb" becomes [aa, bb].
        if (!storedMacs.equals("")) {
            macs.addAll(Arrays.asList(storedMacs.split(" ")));
        }
        deviceMacs = macs;
        String graphTypeName = BeaconUtils.appPrefs.getString("graph_type", "graph_type_temperature");
        // Unknown names fall back to 1, the same code as the missing-key default,
        // "graph_type_temperature".
        switch (graphTypeName) {
            case "graph_type_temperature":
                graphTypeInt = 1;
                break;
            case "graph_type_altitude":
                graphTypeInt = 3;
                break;
            case "graph_type_pressure":
                graphTypeInt = 2;
                break;
            case "graph_type_humidity":
                graphTypeInt = 4;
                break;
            default:
                graphTypeInt = 1;
                break;
        }
        graphType = graphTypeInt;
        // The list is refilled on every call, so it always holds these ten colours.
        graphColors.clear();
        Integer color = Color.parseColor("#52cc2d");
        graphColors.add(color);
        Integer color2 = Color.parseColor("#1676fd");
        graphColors.add(color2);
        Integer color3 = Color.parseColor("#ff4848");
        graphColors.add(color3);
        Integer color4 = Color.parseColor("#AB01FE");
        graphColors.add(color4);
        Integer color5 = Color.parseColor("#3D3C3E");
        graphColors.add(color5);
        Integer color6 = Color.parseColor("#C50575");
        graphColors.add(color6);
        Integer color7 = Color.parseColor("#FDEF00");
        graphColors.add(color7);
        Integer color8 = Color.parseColor("#0EF3F5");
        graphColors.add(color8);
        Integer color9 = Color.parseColor("#FA53F5");
        graphColors.add(color9);
        Integer color10 = Color.parseColor("#AA773A");
        graphColors.add(color10);
    }

    /**
     * Updates the field, then persists asynchronously through apply(). The value is not
     * range-checked.
     */
    public static void setAlarmTimeLength(int minutes) {
        alarmTimeLength = minutes;
        SharedPreferences.Editor edit = BeaconUtils.settingsPrefs.edit();
        edit.putInt("ALARM_TIME_LENGTH", minutes);
        edit.apply();
    }

    /**
     * Keeps the given list itself as the live field and joins its entries with single spaces. For
     * example, [a, b] becomes "a b ", which is trimmed to "a b", and loadSettings splits it back.
     */
    public static void saveDeviceMacs(ArrayList list) {
        deviceMacs = list;
        StringBuilder sb = new StringBuilder();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            sb.append((String) it.next()).append(" ");
        }
        // An empty list stores "", which loadSettings reads back as an empty list.
        String trim = sb.toString().trim();
        SharedPreferences.Editor edit = BeaconUtils.deviceCachePrefs.edit();
        edit.putString("device_mac_graph", trim);
        edit.apply();
    }
}
