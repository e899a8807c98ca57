/*
 * Fixed table of 48 symbol versions, each giving an overall width and height, a data region width
 * and height, and a DialogBuilder that describes its block layout. Each constructor derives the
 * total codeword count from that layout once, so later reads use a precomputed value. Entries 1 to
 * 24 have equal width and height, and entries 25 to 48 are all non-square. toString prints only
 * the version number.
 */
package unnamed;

public final class SymbolVersion {
    /**
     * Ordered by version number, so array index i holds version i + 1. Versions 1 to 24 grow from
     * 10 to 144 per side, and versions 25 to 48 follow in their own order.
     */
    public static final SymbolVersion[] VERSIONS = {

        new SymbolVersion(1, 10, 10, 8, 8, new DialogBuilder(5, new BlockSpec(1, 3, 6))),
        new SymbolVersion(2, 12, 12, 10, 10, new DialogBuilder(7, new BlockSpec(1, 5, 6))),
        new SymbolVersion(3, 14, 14, 12, 12, new DialogBuilder(10, new BlockSpec(1, 8, 6))),
        new SymbolVersion(4, 16, 16, 14, 14, new DialogBuilder(12, new BlockSpec(1, 12, 6))),

        new SymbolVersion(5, 18, 18, 16, 16, new DialogBuilder(14, new BlockSpec(1, 18, 6))),

        new SymbolVersion(6, 20, 20, 18, 18, new DialogBuilder(18, new BlockSpec(1, 22, 6))),
        new SymbolVersion(7, 22, 22, 20, 20, new DialogBuilder(20, new BlockSpec(1, 30, 6))),
        new SymbolVersion(8, 24, 24, 22, 22, new DialogBuilder(24, new BlockSpec(1, 36, 6))),
        new SymbolVersion(9, 26, 26, 24, 24, new DialogBuilder(28, new BlockSpec(1, 44, 6))),
        new SymbolVersion(10, 32, 32, 14, 14, new DialogBuilder(36, new BlockSpec(1, 62, 6))),
        new SymbolVersion(11, 36, 36, 16, 16, new DialogBuilder(42, new BlockSpec(1, 86, 6))),
        new SymbolVersion(12, 40, 40, 18, 18, new DialogBuilder(48, new BlockSpec(1, 114, 6))),
        new SymbolVersion(13, 44, 44, 20, 20, new DialogBuilder(56, new BlockSpec(1, 144, 6))),
        new SymbolVersion(14, 48, 48, 22, 22, new DialogBuilder(68, new BlockSpec(1, 174, 6))),
        new SymbolVersion(15, 52, 52, 24, 24, new DialogBuilder(42, new BlockSpec(2, 102, 6))),
        new SymbolVersion(16, 64, 64, 14, 14, new DialogBuilder(56, new BlockSpec(2, 140, 6))),
        new SymbolVersion(17, 72, 72, 16, 16, new DialogBuilder(36, new BlockSpec(4, 92, 6))),
        new SymbolVersion(18, 80, 80, 18, 18, new DialogBuilder(48, new BlockSpec(4, 114, 6))),
        new SymbolVersion(19, 88, 88, 20, 20, new DialogBuilder(56, new BlockSpec(4, 144, 6))),
        new SymbolVersion(20, 96, 96, 22, 22, new DialogBuilder(68, new BlockSpec(4, 174, 6))),
        new SymbolVersion(21, 104, 104, 24, 24, new DialogBuilder(56, new BlockSpec(6, 136, 6))),
        new SymbolVersion(22, 120, 120, 18, 18, new DialogBuilder(68, new BlockSpec(6, 175, 6))),
        new SymbolVersion(23, 132, 132, 20, 20, new DialogBuilder(62, new BlockSpec(8, 163, 6))),
        new SymbolVersion(24, 144, 144, 22, 22, new DialogBuilder(new BlockSpec(8, 156, 6), new BlockSpec(2, 155, 6))),

        new SymbolVersion(25, 8, 18, 6, 16, new DialogBuilder(7, new BlockSpec(1, 5, 6))),
        new SymbolVersion(26, 8, 32, 6, 14, new DialogBuilder(11, new BlockSpec(1, 10, 6))),
        new SymbolVersion(27, 12, 26, 10, 24, new DialogBuilder(14, new BlockSpec(1, 16, 6))),
        new SymbolVersion(28, 12, 36, 10, 16, new DialogBuilder(18, new BlockSpec(1, 22, 6))),
        new SymbolVersion(29, 16, 36, 14, 16, new DialogBuilder(24, new BlockSpec(1, 32, 6))),
        new SymbolVersion(30, 16, 48, 14, 22, new DialogBuilder(28, new BlockSpec(1, 49, 6))),
        new SymbolVersion(31, 8, 48, 6, 22, new DialogBuilder(15, new BlockSpec(1, 18, 6))),
        new SymbolVersion(32, 8, 64, 6, 14, new DialogBuilder(18, new BlockSpec(1, 24, 6))),
        new SymbolVersion(33, 8, 80, 6, 18, new DialogBuilder(22, new BlockSpec(1, 32, 6))),
        new SymbolVersion(34, 8, 96, 6, 22, new DialogBuilder(28, new BlockSpec(1, 38, 6))),
        new SymbolVersion(35, 8, 120, 6, 18, new DialogBuilder(32, new BlockSpec(1, 49, 6))),
        new SymbolVersion(36, 8, 144, 6, 22, new DialogBuilder(36, new BlockSpec(1, 63, 6))),
        new SymbolVersion(37, 12, 64, 10, 14, new DialogBuilder(27, new BlockSpec(1, 43, 6))),
        new SymbolVersion(38, 12, 88, 10, 20, new DialogBuilder(36, new BlockSpec(1, 64, 6))),
        new SymbolVersion(39, 16, 64, 14, 14, new DialogBuilder(36, new BlockSpec(1, 62, 6))),
        new SymbolVersion(40, 20, 36, 18, 16, new DialogBuilder(28, new BlockSpec(1, 44, 6))),
        new SymbolVersion(41, 20, 44, 18, 20, new DialogBuilder(34, new BlockSpec(1, 56, 6))),
        new SymbolVersion(42, 20, 64, 18, 14, new DialogBuilder(42, new BlockSpec(1, 84, 6))),
        new SymbolVersion(43, 22, 48, 20, 22, new DialogBuilder(38, new BlockSpec(1, 72, 6))),
        new SymbolVersion(44, 24, 48, 22, 22, new DialogBuilder(41, new BlockSpec(1, 80, 6))),
        new SymbolVersion(45, 24, 64, 22, 14, new DialogBuilder(46, new BlockSpec(1, 108, 6))),
        new SymbolVersion(46, 26, 40, 24, 18, new DialogBuilder(38, new BlockSpec(1, 70, 6))),
        new SymbolVersion(47, 26, 48, 24, 22, new DialogBuilder(42, new BlockSpec(1, 90, 6))),
        new SymbolVersion(48, 26, 64, 24, 14, new DialogBuilder(50, new BlockSpec(1, 118, 6))),
    };
    /**
     * Height of the data region, the fifth constructor argument; for version 10 it is 14 against
     * an overall height of 32.
     */
    public final int dataHeight;
    public final int dataWidth;
    public final int height;
    /**
     * Block layout whose size field and BlockSpec array feed the total computed in the
     * constructor.
     */
    public final DialogBuilder blocks;
    /**
     * Derived as the sum, over every BlockSpec, of (blocks.size + dataCodewords) times count.
     */
    public final int totalCodewords; // total number of codewords
    public final int width;
    public final int version;

    public SymbolVersion(int version, int width, int height, int dataWidth, int dataHeight, DialogBuilder blocks) {
        this.version = version;
        this.width = width;
        this.height = height;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.blocks = blocks;
        // blocks.size is added once per block in every spec, so each block is counted as carrying
        // that many extra codewords. For example, with size 5 and a single BlockSpec of count 1
        // and dataCodewords 3, the total is (5 + 3) * 1 = 8.
        int ecCodewords = blocks.size;
        int total = 0;
        // The cast needs DialogBuilder.data to hold a BlockSpec array. Because these constructors
        // run while VERSIONS is initialised, any other array type fails class initialisation.
        BlockSpec[] rs = (BlockSpec[]) blocks.data;
        int length = rs.length;
        for (int i = 0; i < length; ++i) {
            BlockSpec r = rs[i];
            total += (ecCodewords + r.dataCodewords) * r.count;
        }

        this.totalCodewords = total;
    }

    @Override
    public final String toString() {
        // Prints just the number, for example "12" for the 40 by 40 entry.
        return String.valueOf(this.version);
    }

}
