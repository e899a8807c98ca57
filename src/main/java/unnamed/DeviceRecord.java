package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.dalbenor.tsensor.R;

/** One saved sensor: a row of dbt_tsensors. */
public class DeviceRecord {
    public String mac;
    public String name;
    public Bitmap headPortrait;
    /** 0 = the sensor's own Bluetooth adverts, 1 = an MQTT gateway. */
    public int dataSource;
    public boolean lostConnectionAlarmEnabled;
    public boolean temperatureAlarmEnabled;
    public boolean airPressureAlarmEnabled;
    public boolean altitudeAlarmEnabled;
    public boolean humidityAlarmEnabled;
    public float temperatureAlarmMax;
    public float temperatureAlarmMin;
    public float airPressureAlarmMax;
    public float airPressureAlarmMin;
    public float altitudeAlarmMax;
    public float altitudeAlarmMin;
    public float humidityAlarmMax;
    public float humidityAlarmMin;
    public float temperatureCorrection;
    public float pressureCorrection;
    public float altitudeCorrection;
    public float humidityCorrection;
    public boolean deleted;
    /** The model string of the sensor's readings; not stored. */
    public String model;
    /** Seen while being added and not saved yet; not stored. */
    public boolean temporary;
    public boolean muted;
    /** Ticked in a pick-sensors list; not stored. */
    public boolean selected;
    /** Not stored: the settings screen's unit choice and enabled switch for this session. */
    public int temperatureUnit;
    public boolean enabled;

    /** A new record has the default picture, since saving compresses it. */
    public DeviceRecord() {
        headPortrait = BitmapFactory.decodeResource(StringUtil.context.getResources(), R.drawable.head_portrait_default);
    }

    /** Whether the latest reading has an enabled value outside its limits; -9999 is no value. */
    public boolean isAlarmOn() {
        Reading r = BeaconCache.readings.get(mac);
        if (r == null) {
            return false;
        }
        return temperatureAlarmEnabled && outside(r.temperature, temperatureAlarmMin, temperatureAlarmMax)
                || airPressureAlarmEnabled && outside(r.airPressure, airPressureAlarmMin, airPressureAlarmMax)
                || altitudeAlarmEnabled && outside(r.altitude, altitudeAlarmMin, altitudeAlarmMax)
                || humidityAlarmEnabled && outside(r.humidity, humidityAlarmMin, humidityAlarmMax);
    }

    static boolean outside(float value, float min, float max) {
        return value != -9999.0F && (value < min || value > max);
    }

    /** Back to a new record's picture, alarms and corrections; the sensor, its name and source stay. */
    public void resetSettings() {
        DeviceRecord fresh = new DeviceRecord();
        headPortrait = fresh.headPortrait;
        lostConnectionAlarmEnabled = temperatureAlarmEnabled = airPressureAlarmEnabled = altitudeAlarmEnabled = humidityAlarmEnabled = false;
        temperatureAlarmMax = temperatureAlarmMin = airPressureAlarmMax = airPressureAlarmMin = 0;
        altitudeAlarmMax = altitudeAlarmMin = humidityAlarmMax = humidityAlarmMin = 0;
        temperatureCorrection = pressureCorrection = altitudeCorrection = humidityCorrection = 0;
    }
}
