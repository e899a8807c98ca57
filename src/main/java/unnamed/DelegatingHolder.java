package unnamed;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

//LATER import cn.dalbenor.tsensor.activity.Activity_BulkOTA;
import cn.dalbenor.tsensor.activity.Activity_DeletedDevicesRecover;
//LATER import cn.dalbenor.tsensor.activity.Activity_Main;
import cn.dalbenor.tsensor.activity.Activity_SetAlarmValue;
import cn.dalbenor.tsensor.activity.Activity_Setting;
//LATER import cn.dalbenor.tsensor.core.MainService;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Each method casts target to the type its kind was built with, so calling a method meant for
 * another kind throws ClassCastException.
 */
public class DelegatingHolder implements DialogListener {
    // The object this instance delegates to; its type depends on kind.
    public Object target;
    public final int kind;

    public DelegatingHolder(int v, Object o) { this.kind = v; this.target = o; }

//LATER     @Override
//LATER     public void onDeviceProgress(DeviceProgress deviceProgress) {
//LATER             // The latest code is also stored in the static Activity_BulkOTA.retryInterval, not
//LATER             // only shown.
//LATER             int i = Activity_BulkOTA.retryInterval = deviceProgress.getLatestCode();
//LATER             Activity_BulkOTA activity = (Activity_BulkOTA) this.target;
//LATER             activity.statusLabel.setText(String.valueOf(i));
//LATER             activity.summaryLabel.setText(deviceProgress.getSummary());
//LATER     }

    @Override
    public void onConfirm() {
    // Kind 5 restores the deleted device and closes the screen. Kind 6 refocuses the value field
    // and shows the keyboard. Any other kind must target Activity_Setting.
    switch (this.kind) {
        case 5: {
            final Activity_DeletedDevicesRecover activityDeletedDevicesRecover = (Activity_DeletedDevicesRecover) this.target;
            activityDeletedDevicesRecover.recover();
            return;
        }
        case 6: {
            final Activity_SetAlarmValue activitySetAlarmValue = (Activity_SetAlarmValue) this.target;
            activitySetAlarmValue.valueInput.requestFocus();
            final InputMethodManager inputMethodManager = (InputMethodManager)activitySetAlarmValue.getSystemService(Context.INPUT_METHOD_SERVICE); 
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(2, 0);
            }
            break;
        }
            default: {
                final Activity_Setting activitySetting = (Activity_Setting) this.target;
                DeviceRecord r;
                r = DeviceRegistry.find(activitySetting.device.mac);
                r.resetSettings();
                DeviceRegistry.save(r);
                // Re-reads the stored record so the activity holds the saved, reset copy rather
                // than its old object.
                activitySetting.device = DeviceRegistry.find(activitySetting.device.mac);
                activitySetting.updateDisplay();
                activitySetting.avatarView.setImageBitmap(activitySetting.device.headPortrait);
                // Posted last, once the record is saved and the screen shows the reset values.
                EventBus.post(4, activitySetting.device.mac);
            }
    }
}

    @Override
    public void onDismiss() {
        // Kind 5 does nothing on dismiss, and kind 6 behaves exactly as on confirm.
        switch (this.kind) {
            case 5 : {
                break;
            }
            case 6 : {
                final Activity_SetAlarmValue activitySetAlarmValue = (Activity_SetAlarmValue) this.target;
                activitySetAlarmValue.valueInput.requestFocus();
                final InputMethodManager inputMethodManager = (InputMethodManager)activitySetAlarmValue.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.toggleSoftInput(2, 0);
                    return;
                }
                break;

            }
        }
    }

//LATER     // Parses "code||name|description|||code||name|description..." into a DeviceProgress.
//LATER     @Override
//LATER     public void onMessageReceived(String s) {
//LATER             if (s != null && s.contains("||")) {
//LATER                 DeviceProgress result = new DeviceProgress();
//LATER                 result.codes = new ArrayList<>();
//LATER                 result.entries = new HashMap<>();
//LATER                 // Splitting on "|||" first keeps the triple separator from being read as "||".
//LATER                 // Pattern.quote is needed because "|" means alternation in a regex. For example,
//LATER                 // "7||A|B|||9||C|D" gives codes [7, 9].
//LATER                 String[] devices = s.split(Pattern.quote("|||"));
//LATER                 for (String device : devices) {
//LATER                     String[] splitMsg = device.split(Pattern.quote("||"));
//LATER                     // Each segment needs "||" and at least two "|"-separated fields after it, or
//LATER                     // the indexing throws.
//LATER                     String[] fields = splitMsg[1].split(Pattern.quote("|"));
//LATER                     DeviceEntry entry = new DeviceEntry();
//LATER                     String x = splitMsg[0];
//LATER                     int i = -1;
//LATER                     try {
//LATER                         // A code that is not an integer is stored as -1.
//LATER                         i = Integer.parseInt(x);
//LATER                     } catch (Exception ex) {
//LATER                     }
//LATER                     entry.code = i;
//LATER                     entry.name = fields[0];
//LATER                     entry.description = fields[1];
//LATER                     ArrayList codes = result.codes;
//LATER                     // codes keeps each code once, in first-seen order. A repeated code replaces
//LATER                     // the earlier entry in the map.
//LATER                     if (!codes.contains(i)) {
//LATER                         codes.add(Integer.valueOf(entry.code));
//LATER                     }
//LATER                     result.entries.put(entry.code, entry);
//LATER                 }
//LATER                 ((ProgressListener) this.target).onDeviceProgress(result);
//LATER             }
//LATER     }

//LATER     public void handleProgress(final int n, final int n2, final String s) {
//LATER     switch (this.kind) {
//LATER         case 4: {
//LATER             final Activity_BulkOTA activityBulkOTA = (Activity_BulkOTA) ((ExportDoneTask) this.target).owner;
//LATER             // Code 7 reports progress with n2 formatted into the message. Code 10 reports
//LATER             // completion. Other codes are ignored.
//LATER             if (n == 7) {
//LATER                 activityBulkOTA.appendLog(String.format(activityBulkOTA.context.getString(2131886259), n2), true);
//LATER             }
//LATER             if (n == 10) {
//LATER                 activityBulkOTA.appendLog(activityBulkOTA.context.getString(2131886257), false);
//LATER                 activityBulkOTA.onUpdateFinished();
//LATER                 break;

//LATER             }
//LATER             break;
//LATER         }
//LATER             default: {
//LATER                 final OtaUpdateTask task = (OtaUpdateTask) this.target; 
//LATER                 if (n == 7) {
//LATER                     final String string = String.format(task.request.context.getString(2131886259),  n2);
//LATER                     final Activity_Main instance = Activity_Main.instance;
//LATER                     instance.statusText.setText(string);
//LATER                     Activity_Main.instance.statusText.setVisibility(View.VISIBLE);
//LATER                     // Window flag 16 is set while an update runs and is cleared again at code 10.
//LATER                     Activity_Main.instance.getWindow().setFlags(16, 16);
//LATER                 }
//LATER                 if (n == 10) {
//LATER                     final Activity_Main instance2 = Activity_Main.instance;
//LATER                     instance2.statusText.setText(2131886257);
//LATER                     Activity_Main.instance.statusText.setVisibility(View.GONE);
//LATER                     Activity_Main.instance.getWindow().clearFlags(16);
//LATER                     // Records the new firmware version under the address s.
//LATER                     MainService.publishIds.put(s, task.firmware.getVersion());
//LATER                     final DeviceRecord r2 = DeviceRegistry.find(s);
//LATER                     // Auto-connect is turned back on only for a known device whose status is 0.
//LATER                     if (r2 != null && r2.status == 0) {
//LATER                         BeaconUtils.setAutoConnect(s, true);
//LATER                     }
//LATER                     new AlertDialog.Builder(Activity_Main.instance).setTitle(2131886257).setPositiveButton("OK", null).show();
//LATER                 }
//LATER             }
//LATER     }
//LATER }

}
