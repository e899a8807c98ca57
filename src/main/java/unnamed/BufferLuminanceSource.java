/*
 * getMatrix returns the public bytes array as is; the constructor only passes data to the
 * superclass.
 */
package unnamed;

public final class BufferLuminanceSource extends AttributeBase {
    public byte[] bytes;

    public BufferLuminanceSource(SourceData data) {
        super(data);
    }

    @Override
    public final byte[] getMatrix() {
        return bytes;
    }
}
