/*
 * Thread pool that counts submitted tasks in activeCount. The count goes up in execute and down in
 * afterExecute once a task finishes. Rejected tasks are handed straight to the TaskQueue, which
 * gets a back-reference to this executor during construction. close shuts the pool down and blocks
 * until termination, calling shutdownNow on the first interrupt.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutor extends ThreadPoolExecutor implements AutoCloseable {
    public final TaskQueue queue;
    public final AtomicInteger activeCount;

    public TaskExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit timeUnit, TaskQueue taskQueue, NamedThreadFactory namedThreadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, taskQueue, namedThreadFactory);
        this.activeCount = new AtomicInteger();
        // The queue's executor field is set only after super returns, so the queue has no executor
        // while the superclass constructor runs.
        taskQueue.executor = this;
        this.queue = taskQueue;
    }

    public static TaskExecutor newCachedPool() {
        TaskQueue taskQueue = new TaskQueue(0);
        NamedThreadFactory namedThreadFactory = new NamedThreadFactory("cached");
        // No core threads and at most 128 threads; idle threads end after 60 seconds, and all are
        // named through the "cached" factory.
        return new TaskExecutor(0, 128, 60L, TimeUnit.SECONDS, taskQueue, namedThreadFactory);
    }

    @Override
    public final void afterExecute(Runnable runnable, Throwable throwable) {
        // Balances the increment made in execute, whether the task completed or threw.
        this.activeCount.decrementAndGet();
        super.afterExecute(runnable, throwable);
    }

    @Override
    public final void close() {
        if ((java.util.concurrent.ExecutorService) this != ForkJoinPool.commonPool()) {
            boolean isTerminated = isTerminated();
            if (!isTerminated) {
                // shutdown lets queued tasks finish. shutdownNow runs only once, on the first
                // interrupt, and the loop keeps waiting afterwards.
                shutdown();
                boolean interrupted = false;
                while (!isTerminated) {
                    try {
                        isTerminated = awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    // Restores the interrupt status that the wait loop swallowed.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override
    public final void execute(Runnable runnable) {
        if (isShutdown()) {
            // After shutdown the runnable is dropped silently and the count is left unchanged.
            return;
        }
        AtomicInteger atomicInteger = this.activeCount;
        atomicInteger.incrementAndGet();
        try {
            super.execute(runnable);
        } catch (RejectedExecutionException e) {
            Log.e("ThreadUtils", "This will not happen!");
            // The task goes straight into the queue and its increment is kept; it is balanced only
            // if the task later runs.
            this.queue.enqueue(runnable);
        } catch (Throwable throwable) {
            // Any other failure undoes the increment and reaches the caller.
            atomicInteger.decrementAndGet();
            throw throwable;
        }
    }
}
