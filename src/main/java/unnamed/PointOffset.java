/*
 * A plane point that adds a height fixed at construction.
 */
package unnamed;

public final class PointOffset extends PlanePoint {
	public final float height;

	public PointOffset(float x, float y, float height) {
		super(x, y);
		this.height = height;
	}
}
