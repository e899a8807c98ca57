package unnamed;

import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

/** Permission and thread helpers of the BLE kit. */
public abstract class ViewUtils {

    /** Asks the screen that started the kit for a permission the kit found missing. */
    public static void requestPermission(int requestCode, String permission) {
        if (StringUtil.currentActivity != null) {
            ActivityCompat.requestPermissions(StringUtil.currentActivity, new String[]{permission}, requestCode);
        }
    }

    public static List<String> missingPermissions(String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(StringUtil.context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** List rows take their look from their layouts; nothing is added to a new row. */
    public static void applyStyle(View row) {
    }

    /** Screens keep the plain system bars, drawn outside their content. */
    public static void setupDecorView(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
