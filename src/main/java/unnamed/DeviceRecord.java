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
    /** Not stored: the settings screen's unit choice and enabled switch for this session. */
    public int temperatureUnit;
    public boolean enabled;

    /** A new record has the default picture, since saving compresses it. */
    public DeviceRecord() {
        headPortrait = BitmapFactory.decodeResource(StringUtil.context.getResources(), R.drawable.head_portrait_default);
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
