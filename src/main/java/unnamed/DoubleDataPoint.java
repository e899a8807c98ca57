/*
 * Holds one double reading. It is serialized as the inherited six-byte header plus eight value
 * bytes, and formatted with a DecimalFormat that is cached after first use.
 */
package unnamed;

import java.text.DecimalFormat;

public final class DoubleDataPoint extends DataPoint implements ValueProvider {
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.###");

    public double value;
    public DecimalFormat format;

    public DoubleDataPoint(SourceData source, DataPointInfo pointInfo) {
        super(source, pointInfo);
    }

    @Override
    public final byte[] serialize() {
        byte[] superData = super.serialize();
        byte[] data = new byte[14];
        // Only the first 6 bytes of the inherited form are kept; the double fills offsets 6 to 13
        // of the 14-byte record.
        System.arraycopy(superData, 0, data, 0, 6);
        AppSettings.writeDouble(this.value, data, 6);
        return data;
    }

    @Override
    public final PublishIdMessage getType() {
        return PublishIdMessage.DOUBLE;
    }

    @Override
    public final double getValue() {
        return value;
    }

    @Override
    public final String formatValue() {
        // Resolved once on first use, preferring the descriptor's format. The default keeps at
        // most three fraction digits and drops trailing zeros, e.g. 1.23456 becomes 1.235 and 2.0
        // becomes 2.
        if (format == null) {
            format = this.descriptor.decimalFormat;
            if (format == null) {
                format = DECIMAL_FORMAT;
            }
        }
        return format.format(value);
    }
}
