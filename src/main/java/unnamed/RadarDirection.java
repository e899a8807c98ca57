package unnamed;

/** The way the radar of the add-sensor screen sweeps. */
public enum RadarDirection {
    CLOCK_WISE,
    ANTI_CLOCK_WISE
}
