/*
 * Attribute whose encoding is its public data array, returned as is; it is null until assigned.
 */
package unnamed;

public final class RawPayload extends AttributeBase {
    public RawPayload(SourceData sourceData) {
        super(sourceData);
    }

    public byte[] data;

    @Override
    public final byte[] encode() {
        return data;
    }
}
