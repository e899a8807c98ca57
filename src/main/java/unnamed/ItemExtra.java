/*
 * Width-and-height layout spec that also carries a mutable rank and a fixed ParentGroup.
 */
package unnamed;

public final class ItemExtra extends LayoutSpec {
    public int rank;
    public final ParentGroup parent;

    public ItemExtra(int width, int height, ParentGroup parentGroup) {
        super(width, height);
        this.parent = parentGroup;
    }
}
