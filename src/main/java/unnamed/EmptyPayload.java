/*
 * Attribute payload with no stored data; its bytes come from Errors.defaultBytes().
 */
package unnamed;

public final class EmptyPayload extends AttributeBase {

    @Override
    public final byte[] toBytes() {
        return Errors.defaultBytes();
    }

    public EmptyPayload(final Segment segment) {
        super(segment);
    }
}
