package unnamed;

/**
 * Nothing in this contract restricts null input or a null result.
 */
public interface Transformer {
    /**
     * Transforms the specified object.
     *
     * @param input  Data to transform.
     * @return the result after transformation.
     */
    Object transform(Object input);
}
