/*
 * Parses one segment with a four-byte header from a byte array: two bytes of type and two of
 * length, read through StringUtil.bytesToInt. The payload stays in the DataSource until it is
 * asked for. Building a segment moves the shared reader.position past both header and payload, so
 * segments built in order walk the source one after another, and the type picks a SourceData
 * format. toBytes loads the payload once and joins it with the bytes of any child segments.
 */
package unnamed;

import java.util.ArrayList;

public final class Segment {
    public static Class selfClass;

    static {
        // The class is recorded once, and Bootstrap.init() runs when Segment is first initialized.
        if (Segment.selfClass == null) {
            selfClass = Segment.class;
        }
        Bootstrap.init();
    }

    public final DataSource reader;
    public final int type, length, dataOffset;
    public ArrayList children;
    public byte[] data;
    public SourceData format;

    public Segment(final byte[] bytes, final int offset, final DataSource reader) {
        this.type = StringUtil.bytesToInt(bytes[offset], bytes[offset + 1]);
        this.length = StringUtil.bytesToInt(bytes[offset + 2], bytes[offset + 3]);
        this.reader = reader;
        // The payload offset comes from reader.position, not from offset, which only indexes the
        // header bytes; bytes must hold at least offset + 4 entries.
        this.dataOffset = reader.position + 4;
        // Example: at position 10 with length 6, the payload starts at 14 and the reader moves on
        // to 20.
        reader.position += 4 + this.length;
        int i = 0;
        SourceData match;
        // Linear scan of SourceData.ALL: the first format whose code equals type wins, and OTHER
        // is the fallback when none match or ALL is empty.
        while (true) {
            final SourceData[] all = SourceData.ALL;
            if (i >= all.length) {
                match = SourceData.OTHER;
                break;
            }
            match = all[i];
            if (match.code == this.type) {
                break;
            }
            ++i;
        }
        this.format = match;
    }

    public final int getType() {
        return this.type;
    }

    /**
     * The payload is read on the first call and kept alone. Each child's bytes are appended after
     * it, in list order, in a new array on every call.
     */
    public final byte[] toBytes() {
        if (this.data == null) {
            this.data = this.reader.read(this.dataOffset, this.length);
        }
        final ArrayList children = this.children;
        if (children != null) {
            byte[][] childBytes = new byte[children.size()][];
            int childLength = 0;
            for (int i = 0; i < this.children.size(); ++i) {
                // Each child builds its bytes recursively, so grandchildren are included after
                // their parent's payload.
                childBytes[i] = ((Segment)this.children.get(i)).toBytes();
                childLength += childBytes[i].length;
            }
            final byte[] data = this.data;
            // Example: a 4-byte payload with children of 2 and 3 bytes gives 9 bytes, with the
            // children placed at 4 and 6.
            final byte[] merged = new byte[data.length + childLength];
            System.arraycopy(data, 0, merged, 0, data.length);
            int length = this.data.length;
            for (int j = 0; j < childBytes.length; ++j) {
                System.arraycopy(childBytes[j], 0, merged, length, childBytes[j].length);
                length += childBytes[j].length;
            }
            return merged;
        }
        // Without children the cached array itself is returned, so any change a caller makes to it
        // shows up in later results.
        return this.data;
    }

    public final int getLength() {
        return this.length;
    }

    public final SourceData getFormat() {
        return this.format;
    }
}
