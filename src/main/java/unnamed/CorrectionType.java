package unnamed;

/** The quantity a correction belongs to, passed as "correction_type"; InputTextWatcher reads the ordinal. */
public enum CorrectionType {
    TEMPERATURE_CORRECTION,
    HUMIDITY_CORRECTION,
    AIR_PRESSURE_CORRECTION,
    ALTITUDE_CORRECTION
}
