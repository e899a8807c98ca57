package unnamed;

/**
 * Mutable holder for one series' legend label, form, form size, line width and colour. Values are
 * not validated.
 */
public final class SeriesInfo {
    public String label;
    public float formLineWidth;
    public float formSize;
    public int formColor;
    public int form;
}
