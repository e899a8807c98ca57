/*
 * Measurement data point holding a value, its decimal count, raw index and unit code, with the
 * unit resolved on demand from unitSource and a settable listener.
 */
package unnamed;

import java.text.DecimalFormat;

public final class MeasurementValue implements ValueSource, PointValue {
    public MeasureUnit cachedUnit;
    public boolean unitCached;
    public int decimals;
    public int unitCode;
    public int rawIndex;
    public ValueListener listener;
    public Listener unitSource;
    public double value;

    static {
        new DecimalFormat("#.###");
    }

    @Override
    public final ValueListener getListener() {
        return this.listener;
    }

    // Resolves the unit lazily on first access.
    @Override
    public final MeasureUnit getUnit() {
        // The separate flag, not a null check, caches a null unit too, so findUnit is not called
        // again after its first result.
        if (!this.unitCached) {
            this.cachedUnit = this.unitSource.findUnit(this.unitCode);
            this.unitCached = true;
        }

        return this.cachedUnit;
    }

    @Override
    public final int getRawIndex() {
        return this.rawIndex;
    }

    /**
     * The type is MEASUREMENT for every instance.
     */
    @Override
    public final SensorNameRequest getType() {
        return SensorNameRequest.MEASUREMENT;
    }

    @Override
    public final double getValue() {
        return this.value;
    }

    @Override
    public final void setListener(ValueListener listener) {
        this.listener = listener;
    }

    @Override
    public final int getDecimals() {
        return this.decimals;
    }

    @Override
    public final String getLabel() {
        throw null;
    }
}
