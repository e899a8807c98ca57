package unnamed;

/**
 * Mutable holder for one series' label, value range, count and type. Values are not validated.
 */
public final class SeriesInfo {
    public String label;
    public float maxValue;
    public float minValue;
    public int count;
    public int type;
}
