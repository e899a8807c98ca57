package unnamed;

public final class BytesPayload extends AttributeBase {
    public byte[] data;

    /** Attribute payload with a packed byte array. */
    public BytesPayload(final SourceData segment) {
        super(segment);
    }

    /**
     * Returns the stored array itself, which stays null until data is assigned.
     */
    @Override
    public final byte[] toBytes() {
        return this.data;
    }
}
