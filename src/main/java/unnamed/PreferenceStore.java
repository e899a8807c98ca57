package unnamed;

import android.content.SharedPreferences;

/** The preference files opened at start: sensor names ("TSENSOR_NAME") and the unit ("TemperatureUnit"). */
public abstract class PreferenceStore {
    public static SharedPreferences preferences;
    public static SharedPreferences temperaturePrefs;
}
