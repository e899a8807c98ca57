package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

/** The app context, the screen that started the kit, its key and the debug flag. */
public abstract class StringUtil {
    public static Context context;
    public static Activity currentActivity;
    public static String appKey;
    public static boolean debugEnabled;

    public static void init(String key, Context appContext, Activity activity) {
        appKey = key;
        context = appContext;
        currentActivity = activity;
        debugEnabled = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Twelve hex digits, with or without separators, as upper-case AA:BB:CC:DD:EE:FF. */
    public static String normalizeMac(String mac) {
        if (mac == null) {
            return null;
        }
        String hex = mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
        if (hex.length() != 12) {
            return mac.toUpperCase();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    /** The folder of that name on the primary shared storage, where exported files go. */
    public static String toStoragePath(String folder) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folder;
    }

    /** The text after the last dot, without it: "a/b.pdf" gives "pdf". */
    public static String getExtension(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }
}
