/*
 * Groups a work queue, a reference count starting at zero and the loader given at construction.
 * DEFAULT_FACTORY is shared by all sessions.
 */
package unnamed;

public final class Session {
    public static final LoggingCallback DEFAULT_FACTORY = new LoggingCallback(22);
    public final WorkQueue queue = new WorkQueue();
    public int refCount = 0;
    public final DragListenerBridge loader;

    public Session(DragListenerBridge dragListenerBridge) {
        this.loader = dragListenerBridge;
    }
}
