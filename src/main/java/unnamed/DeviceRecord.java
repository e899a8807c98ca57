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
    /** Ticked in a pick-sensors list; not saved. */
    public boolean selected;

    /** A new record has the default picture, since saving compresses it. */
    public DeviceRecord() {
        headPortrait = BitmapFactory.decodeResource(StringUtil.context.getResources(), R.drawable.head_portrait_default);
    }
}
