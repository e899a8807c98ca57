/*
 * getMatrix returns the public bytes array as is; the constructor only passes data to the
 * superclass.
 */
package unnamed;

public final class ByteLuminanceSource extends AttributeBase {

    public byte[] bytes;

    public ByteLuminanceSource(SourceData data) {
        super(data);
    }

    @Override
    public final byte[] getMatrix() {
        return bytes;
    }
}
