/*
 * Holds a raw byte array and returns it as this attribute's data.
 */
package unnamed;

public final class ByteArrayPayload extends AttributeBase {
	public byte[] data;

	@Override
	public final byte[] getData() {
		return data;
	}

	public ByteArrayPayload(SourceData source) {
		super(source);
	}
}
