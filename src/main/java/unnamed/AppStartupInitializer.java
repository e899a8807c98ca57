/*
 * Runs one-time startup: the first call to initialize builds a ContextInitializer from the given
 * Context and installs it into InitializerHolder, and later calls return at once.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AppStartupInitializer {
    public static final AtomicBoolean initialized = new AtomicBoolean();

    /** Ensure startup components are initialized. */
    public static void initialize(Context context) {
        // getAndSet marks the guard and returns its old value, so only the first caller goes on.
        if (initialized.getAndSet(true)) {
            return;
        }

        ContextInitializer initializer = new ContextInitializer(context);
        if (InitializerHolder.initialized.get()) {
            Errors.illegalStateMessage("Already initialized");
            return;
        }

        AtomicReference initializerRef = InitializerHolder.initializer;
        // Retries only when the swap fails yet the slot reads null; a non-null slot means another
        // initializer is already in place.
        while (!initializerRef.compareAndSet(null, initializer)) {
            if (initializerRef.get() != null) {
                Errors.illegalStateMessage("Initializer was already set, possibly with a default during initialization");
                return;
            }
        }
    }
}
