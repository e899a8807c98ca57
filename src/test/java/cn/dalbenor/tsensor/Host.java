package cn.dalbenor.tsensor;

import org.robolectric.RuntimeEnvironment;

import unnamed.DatabaseHelper;

/** The parts of the Android host that Robolectric plays differently from a device. */
public final class Host {
    private Host() {
    }

    /**
     * A device never calls Application.onTerminate, and the app's ends the process with
     * System.exit; Robolectric calls it after each test unless the application is cleared.
     * Robolectric also keeps static fields from test to test, where a device starts a new
     * process: the shared database handle is closed, so the next test opens its own database.
     */
    @SuppressWarnings("deprecation")
    public static void endWithoutTerminate() {
        RuntimeEnvironment.application = null;
        if (DatabaseHelper.database != null) {
            DatabaseHelper.database.close();
            DatabaseHelper.database = null;
        }
    }
}
