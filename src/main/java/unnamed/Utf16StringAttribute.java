/*
 * Builds a buffer of 3 + 2×length bytes and caches it in encodedBytes: the char count goes in via
 * StringUtil.writeUInt16 at offset 0, byte 1 at offset 2, and StringEncoder output from offset 3.
 * Null or empty text gives an empty array.
 */
package unnamed;

public final class Utf16StringAttribute extends AttributeBase {
    public Utf16StringAttribute(SourceData sourceData) {
        super(sourceData);
    }

    public String text;

    public byte[] encodedBytes;

    @Override
    public final byte[] encode() {
        if (text == null || text.length() == 0) {
            return encodedBytes = new byte[0];
        }

        final int len = text.length() * 2;
        encodedBytes = new byte[3 + len];

        StringUtil.writeUInt16(encodedBytes, text.length(),
                0);
        encodedBytes[2] = 1;

        StringEncoder.encode(text, encodedBytes, 3);

        return encodedBytes;
    }
}
