/*
 * Immutable pair of a boolean flag and an int value; the two factories only fix the flag to false
 * or true.
 */
package unnamed;

public final class FlaggedValue {
    public final boolean flagged;
    public final int value;
    public FlaggedValue(boolean flagged, int value) {
        this.flagged = flagged;
        this.value = value;
    }

    public static FlaggedValue ofUnflagged(int value) {
        return new FlaggedValue(false, value);
    }

    public static FlaggedValue ofFlagged(int value) {
        return new FlaggedValue(true, value);
    }
}
