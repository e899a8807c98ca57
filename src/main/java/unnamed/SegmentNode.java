package unnamed;

public abstract class SegmentNode {
    public static Class<SegmentNode> ownerClass;
    static {
        // ownerClass is assigned before Bootstrap.initialize() runs, so it is already set during
        // that call.
        if (ownerClass == null) {
            ownerClass = SegmentNode.class;
        }
        Bootstrap.initialize();
    }

    public SegmentGroup parent;
    public boolean finished = false;
    public boolean cancelled = false;

    public abstract void appendTo(StringBuffer pending);

    /**
     * Returns this segment's data.
     */
    public abstract byte[] getData();

    // Marks this segment finished and passes that on to a parent not yet finished.
    public final void finish() {
        this.finished = true;
        SegmentNode parent = this.parent;
        // Propagation stops at the first ancestor already finished, so that ancestor is not
        // finished again.
        if (parent != null && !parent.finished) {
            parent.finish();
        }
    }
}
