package unnamed;

/** The quantity an alarm limit belongs to; passed in intents as "alert_type". */
public enum AlertType {
    ALERT_TYPE_TEMPERATURE,
    ALERT_TYPE_HUMIDITY,
    ALERT_TYPE_AIR_PRESSURE,
    ALERT_TYPE_ALTITUDE
}
