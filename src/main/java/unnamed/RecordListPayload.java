/*
 * Serializes a list of point ranges into a payload tagged SourceData.RECORD_LIST, writing each
 * range's raw indexes and decimal counts as shorts.
 */
package unnamed;

import java.util.ArrayList;

public final class RecordListPayload extends AttributeBase {
    public final ArrayList list;

    /** Attribute payload with a packed byte array. */
    public RecordListPayload(final ArrayList list) {
        super(SourceData.RECORD_LIST);
        this.list = list;
    }

    // Layout: entry count, then four shorts per range.
    @Override
    public final byte[] toBytes() {
        // Each range takes 8 bytes and the count 2: two ranges give an 18-byte array with ranges
        // at offsets 2 and 10, and an empty list gives 2 bytes holding 0.
        final int rangeBytes = 8 * this.list.size();
        final byte[] bytes = new byte[rangeBytes+2];
        int rangeOffset = 0;
        StringUtil.writeShort(bytes, this.list.size(), 0);
        for (int i = 0; i < this.list.size(); ++i) {
                final PointRange range = (PointRange) this.list.get(i);
                final DataPoint first = range.getFirst();
                final DataPoint second = range.getSecond();
                // Offsets are shifted by 2 to skip the count; the order is first index, second
                // index, first decimals, second decimals.
                StringUtil.writeShort(bytes, first.getRawIndex(), rangeOffset + 2);
                StringUtil.writeShort(bytes, second.getRawIndex(), rangeOffset + 4);
                StringUtil.writeShort(bytes, first.getDecimals(), rangeOffset + 6);
                StringUtil.writeShort(bytes, second.getDecimals(), rangeOffset + 8);
                rangeOffset += 8;
        }
        return bytes;
    }
}
