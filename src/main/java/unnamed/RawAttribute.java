/*
 * Attribute whose payload is the raw byte array read from the segment at construction; getData
 * returns that same array. Loading the class runs Bootstrap.init.
 */
package unnamed;

public final class RawAttribute extends AttributeBase {
    public static final Class TYPE;
    public final byte[] data;

    static {
        TYPE = RawAttribute.class;
        Bootstrap.init();
    }

    public RawAttribute(Segment reader) {
        super(reader);
        this.data = reader.toBytes();
    }

    @Override
    public final byte[] getData() {
        return this.data;
    }
}
