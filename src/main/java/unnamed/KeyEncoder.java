package unnamed;

/** The codes of an enum kept as ints: 1 .. count, one for each constant. */
public abstract class KeyEncoder {
    public static int[] ordinals(int count) {
        int[] codes = new int[count];
        for (int i = 0; i < count; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }
}
