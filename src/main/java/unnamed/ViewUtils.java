package unnamed;

import android.view.View;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

/** Permission, thread and decoding helpers of the BLE kit. */
public abstract class ViewUtils {
    public static BleEventHandler bleEventHandler;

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

    /** A list row takes its whole look from its layout; nothing is left to set on it. */
    public static void applyStyle(View row) {
    }

    /** Selects the entry whose text is value; the selection stays when none is. */
    public static void selectSpinnerItem(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(value)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /** Screens keep the plain system bars, drawn outside their content. */
    public static void setupDecorView(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /** A sensor's 16-bit raw temperature: raw * 175 / 65535 - 45 °C. */
    public static float decodeTemperature(byte high, byte low) {
        return (float) (((high & 0xFF) * 256 + (low & 0xFF)) * 175.0 / 65535.0 - 45.0);
    }

    /** A sensor's 16-bit raw humidity: raw * 100 / 65535 %RH. */
    public static float decodeHumidity(byte high, byte low) {
        return (float) (((high & 0xFF) * 256 + (low & 0xFF)) * 100.0 / 65535.0);
    }
}
