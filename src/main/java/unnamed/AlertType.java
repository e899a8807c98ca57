package unnamed;

/**
 * The measurement an alarm screen edits, passed as the "alert_type" extra. Activity_AlarmSetting
 * switches on ordinal(), so the order is fixed: temperature, humidity, air pressure, altitude.
 */
public enum AlertType {
    ALERT_TYPE_TEMPERATURE,
    ALERT_TYPE_HUMIDITY,
    ALERT_TYPE_AIR_PRESSURE,
    ALERT_TYPE_ALTITUDE
}
