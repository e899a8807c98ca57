/*
 * An Element that reports its current value as a double.
 */
package unnamed;

public interface ValueSource extends Element {
	double getValue();
}
