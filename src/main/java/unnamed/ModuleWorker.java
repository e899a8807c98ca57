/*
 * Holds a fixed pool of four threads made by PoolThreadFactory, plus a public result slot.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ModuleWorker extends ViewUtils {
    public final ExecutorService executor;
    public Object result;

    public ModuleWorker() {
        this.executor = Executors.newFixedThreadPool(4, new PoolThreadFactory());
    }

}
