package unnamed;

/**
 * Layout spec that also keeps its parent group and a rank.
 */
public final class ItemExtra extends LayoutSpec {
    public int rank;
    public final ParentGroup parent;

    public ItemExtra(int w, int h, ParentGroup p) {
        super(w, h);
        this.parent = p;
    }
}
