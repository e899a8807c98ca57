/*
 * Holds one process-wide ConcurrentHashMap in a static field, shared by all callers.
 */
package unnamed;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SharedCache {
    public static final ConcurrentHashMap entries = new ConcurrentHashMap();

    static {
        new HashMap();
    }

}
