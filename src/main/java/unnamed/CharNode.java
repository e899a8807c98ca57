/*
 * Immutable node pairing one char value with the index handed to BaseResult.
 */
package unnamed;

public final class CharNode extends BaseResult {
    public final char value;

    public CharNode(char value, int index) {
        super(index);
        this.value = value;
    }

}
