/*
 * Connects an owner's pending queue to a listener. setListener stores the listener on the owner
 * and builds a new client around it with the queue's config. It then drains the queue and posts
 * the drained entries to the queue's handler. reportError forwards errors to the queue.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;

public final class ResultDispatcher extends AppSettings {
    public final BleOwner owner;

    public ResultDispatcher(BleOwner owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public final void setListener(CallbackWrapper callbackWrapper) {
        BleOwner bleOwner = this.owner;
        bleOwner.listener = callbackWrapper;
        bleOwner.client = new BinaryBitmap(bleOwner.listener, new LoggingCallback(18), bleOwner.queue.config);
        PendingQueue pendingQueue = bleOwner.queue;
        ArrayList drainedEntries = new ArrayList();
        ((ReadWriteLock) pendingQueue.lock).writeLock().lock();
        try {
            pendingQueue.state = 1;
            drainedEntries.addAll(pendingQueue.pending);
            pendingQueue.pending.clear();
        } finally {
            ((ReadWriteLock) pendingQueue.lock).writeLock().unlock();
        }
        // Posted after unlocking, carrying the drained copy and the state as read at this point.
        pendingQueue.handler.post(new AlertRunnable(drainedEntries, pendingQueue.state, null));
    }

    @Override
    public final void reportError(Throwable th) {
        this.owner.queue.notifyError(th);
    }
}
