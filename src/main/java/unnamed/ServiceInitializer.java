/*
 * Registers each ServiceProvider from an array, here empty. A failure to build the iterator
 * becomes a ServiceConfigurationError. During registration, errors caused by a SecurityException
 * are skipped, and every other ServiceConfigurationError propagates.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public final class ServiceInitializer extends BaseInitializer {
    @Override
    public final void initialize() {
        Iterator it;
        try {
            it = Arrays.asList(new ServiceProvider[0]).iterator();
        } catch (Throwable th) {
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
        while (it.hasNext()) {
            ServiceProvider serviceProvider = (ServiceProvider) it.next();
            try {
                ServiceProvider.register(serviceProvider);
            } catch (ServiceConfigurationError e) {
                // Only SecurityException causes are tolerated, so one denied provider does not
                // stop the rest.
                if (!(e.getCause() instanceof SecurityException)) {
                    throw e;
                }
            }
        }
    }
}
