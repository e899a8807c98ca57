package cn.dalbenor.tsensor;

import org.robolectric.RuntimeEnvironment;

/** The parts of the Android host that Robolectric plays differently from a device. */
public final class Host {
    private Host() {
    }

    /**
     * A device never calls Application.onTerminate, and the app's ends the process with
     * System.exit; Robolectric calls it after each test unless the application is cleared.
     */
    @SuppressWarnings("deprecation")
    public static void endWithoutTerminate() {
        RuntimeEnvironment.application = null;
    }
}
