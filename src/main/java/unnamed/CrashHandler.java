/*
 * Appends a header with the time and thread name, then the stack trace, to crash.log, and
 * afterwards passes the exception to defaultHandler when one is set, so the usual crash handling
 * still runs.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Writes an uncaught exception to crash.log in the app's files, then hands it on. */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    public Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        // The file is opened in append mode, so each crash adds to it; a failed write, or a null
        // StringUtil.context, is only logged, and the hand-on below still happens.
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(StringUtil.context.getFilesDir(), "crash.log"), true))) {
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()) + " " + thread.getName());
            error.printStackTrace(out);
        } catch (Exception e) {
            Log.e("CrashHandler", "cannot write crash.log", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, error);
        }
    }
}
