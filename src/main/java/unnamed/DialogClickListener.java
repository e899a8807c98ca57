/*
 * Acts as one dialog click handler whose action is picked by kind, and the target's type must
 * match that kind: 0 cancels a bulk export, 1 logs a flash-clear pass, 2 opens a file in another
 * app, 3 runs a Runnable, and any other kind detaches the device shown on a settings screen. A
 * target of the wrong type fails its cast with ClassCastException.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import cn.dalbenor.tsensor.activity.Activity_BulkExportSensorData;
import cn.dalbenor.tsensor.activity.Activity_BulkReadAndClearFlashMemory;
import cn.dalbenor.tsensor.activity.Activity_Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kindId = this.kind;
        Object targetObj = this.target;

        switch (kindId) {
            case 0: {
                Activity_BulkExportSensorData activity = (Activity_BulkExportSensorData) targetObj;
                activity.cancelled = true;
                dialog.dismiss();
                break;
            }

            case 1: {
                Activity_BulkReadAndClearFlashMemory activityFlash = (Activity_BulkReadAndClearFlashMemory) targetObj;
                activityFlash.appendLog("Clearing flash memory for selected devices...");
                // Only log lines are written here. Each device with selected set is named with its
                // MAC and counted; e.g. two of five selected ends with "Total 2 devices cleared."
                int cleared = 0;

                ArrayList devices = activityFlash.deviceItems;
                for (int i = 0, sz = devices.size(); i < sz; i++) {
                    DeviceRecord dev = (DeviceRecord) devices.get(i);
                    if (dev.selected) {
                        activityFlash.appendLog("Clearing flash for: " + dev.name + " (" + dev.mac + ")");
                        cleared++;
                    }
                }
                activityFlash.appendLog("Total " + cleared + " devices cleared.");
                break;
            }

            case 2: {
                String filePath = (String) targetObj;
                String ext = StringUtil.getExtension(filePath);
                Context ctx = StringUtil.context;

                // A null or empty path sends no intent.
                if (filePath == null || filePath.length() == 0) {
                    break;
                }

                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");

                String pkg = ctx.getApplicationContext().getPackageName();
                // The authority is the package name plus ".fileprovider" and must match a
                // FileProvider declared for this app. The file must also lie in one of that
                // provider's configured paths, or getUriForFile throws IllegalArgumentException.
                Uri fileUri = FileProvider.getUriForFile(ctx, pkg + ".fileprovider", new File(filePath));

                // Read permission lets the receiving app open the content URI. NEW_TASK is needed
                // because ctx need not be an Activity.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    // An extension the platform does not know opens as any type.
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    intent.setDataAndType(fileUri, mime != null ? mime : "*/*");
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    // Shown on the clicked dialog's screen: the application context has no window.
                    AlertDialog.Builder builder = new AlertDialog.Builder(((AlertDialog) dialog).getContext());
                    builder.setTitle("Can not find an application to open the file")
                            .setPositiveButton("OK", null)
                            .show();
                }
                break;
            }

            case 3: {
                Runnable r = (Runnable) targetObj;
                r.run();
                break;
            }

            default: {
                // Steps run in this order: updateDevice is called with false, auto-connect is
                // cleared, the device is disconnected, and event 9 carries its MAC. The settings
                // screen then finishes.
                SettingsHolder holder = (SettingsHolder) targetObj;
                Activity_Setting settingsScreen = holder.activity;

                DeviceRegistry.updateDevice(settingsScreen.device, false);
                BeaconUtils.setAutoConnect(settingsScreen.device.mac, false);
                BeaconUtils.disconnectDevice(settingsScreen.device.mac);

                EventBus.post(9, settingsScreen.device.mac);
                settingsScreen.finish();
                break;
            }
        }
    }
}
