/*
 * Builds six instances with values 0 to 5 at class load. Each constructor call appends itself to
 * VALUES, so VALUES[i].value equals i.
 */
package unnamed;

public final class IndexEnum {
    /**
     * Must stay declared before ZERO, because static initializers run in order and the constructor
     * reads VALUES.
     */
    public static IndexEnum[] VALUES = new IndexEnum[0];

    public static final IndexEnum ZERO = new IndexEnum(0);
    public static final IndexEnum TWO;

    public final int value;

    static {
        new IndexEnum(1);
        TWO = new IndexEnum(2);
        new IndexEnum(3);
        new IndexEnum(4);
        new IndexEnum(5);
    }

    public IndexEnum(int value) {
        this.value = value;
        IndexEnum[] old = VALUES;
        System.arraycopy(old, 0, VALUES = new IndexEnum[old.length + 1], 0, old.length);
        VALUES[old.length] = this;
    }
}
