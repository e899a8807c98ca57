package unnamed;

/**
 * The offset Activity_SetCorrectionValue edits, passed as the "correction_type" extra. Its input
 * watcher picks the allowed range by ordinal(), in this order.
 */
public enum CorrectionType {
    TEMPERATURE_CORRECTION,
    HUMIDITY_CORRECTION,
    AIR_PRESSURE_CORRECTION,
    ALTITUDE_CORRECTION
}
