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

import cn.dalbenor.tsensor.activity.Activity_BulkOTA;
import cn.dalbenor.tsensor.activity.Activity_DeletedDevicesRecover;
import cn.dalbenor.tsensor.activity.Activity_Main;
import cn.dalbenor.tsensor.activity.Activity_SetAlarmValue;
import cn.dalbenor.tsensor.activity.Activity_Setting;
import cn.dalbenor.tsensor.core.MainService;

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
public class DelegatingHolder implements DialogListener, ProgressListener, MessageSender.Callback, MessageSender.DfuListener {
    // The object this instance delegates to; its type depends on kind.
    public Object target;
    public final int kind;

    public DelegatingHolder(int v, Object o) { this.kind = v; this.target = o; }

    @Override
    public void onFirmwareList(FirmwareList firmwareList) {
            // The latest code is also stored in the static Activity_BulkOTA.latestFwpid, not
            // only shown.
            int i = Activity_BulkOTA.latestFwpid = firmwareList.getLatestCode();
            Activity_BulkOTA activity = (Activity_BulkOTA) this.target;
            activity.statusLabel.setText(String.valueOf(i));
            activity.summaryLabel.setText(firmwareList.getSummary());
    }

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

    // Parses "code||name|description|||code||name|description..." into a FirmwareList.
    @Override
    public void onMessageReceived(String s) {
            if (s != null && s.contains("||")) {
                FirmwareList result = new FirmwareList();
                result.codes = new ArrayList<>();
                result.entries = new HashMap<>();
                // Splitting on "|||" first keeps the triple separator from being read as "||".
                // Pattern.quote is needed because "|" means alternation in a regex. For example,
                // "7||A|B|||9||C|D" gives codes [7, 9].
                String[] devices = s.split(Pattern.quote("|||"));
                for (String device : devices) {
                    String[] splitMsg = device.split(Pattern.quote("||"));
                    // Each segment needs "||" and at least two "|"-separated fields after it, or
                    // the indexing throws.
                    String[] fields = splitMsg[1].split(Pattern.quote("|"));
                    FirmwareEntry entry = new FirmwareEntry();
                    String x = splitMsg[0];
                    int i = -1;
                    try {
                        // A code that is not an integer is stored as -1.
                        i = Integer.parseInt(x);
                    } catch (Exception ex) {
                    }
                    entry.code = i;
                    entry.name = fields[0];
                    entry.description = fields[1];
                    ArrayList codes = result.codes;
                    // codes keeps each code once, in first-seen order. A repeated code replaces
                    // the earlier entry in the map.
                    if (!codes.contains(i)) {
                        codes.add(Integer.valueOf(entry.code));
                    }
                    result.entries.put(entry.code, entry);
                }
                // Kind 3 shows the list itself; the others hand it to their target.
                (kind == 3 ? this : (ProgressListener) this.target).onFirmwareList(result);
            }
    }

    @Override
    public void handleProgress(final int n, final int n2, final String s) {
    switch (this.kind) {
        case 4: {
            final Activity_BulkOTA activityBulkOTA = (Activity_BulkOTA) ((ExportDoneTask) this.target).owner;
            // Code 7 reports progress with n2 formatted into the message. Code 10 reports
            // completion. Other codes are ignored.
            if (n == 7) {
                activityBulkOTA.appendLog(String.format(activityBulkOTA.context.getString(2131886259), n2), true);
            }
            if (n == 10) {
                activityBulkOTA.appendLog(activityBulkOTA.context.getString(2131886257), false);
                activityBulkOTA.onUpdateFinished();
                break;

            }
            break;
        }
            default: {
                final OtaUpdateTask task = (OtaUpdateTask) this.target; 
                if (n == 7) {
                    final String string = String.format(task.request.context.getString(2131886259),  n2);
                    final Activity_Main instance = Activity_Main.instance;
                    instance.statusText.setText(string);
                    Activity_Main.instance.statusText.setVisibility(View.VISIBLE);
                    // Window flag 16 is set while an update runs and is cleared again at code 10.
                    Activity_Main.instance.getWindow().setFlags(16, 16);
                }
                if (n == 10) {
                    final Activity_Main instance2 = Activity_Main.instance;
                    instance2.statusText.setText(2131886257);
                    Activity_Main.instance.statusText.setVisibility(View.GONE);
                    Activity_Main.instance.getWindow().clearFlags(16);
                    // Records the new firmware version under the address s.
                    MainService.publishIds.put(s, task.firmware.getVersion());
                    final DeviceRecord r2 = DeviceRegistry.find(s);
                    // Auto-connect is turned back on only for a known device that is not deleted.
                    if (r2 != null && !r2.deleted) {
                        BeaconUtils.setAutoConnect(s, true);
                    }
                    new AlertDialog.Builder(Activity_Main.instance).setTitle(2131886257).setPositiveButton("OK", null).show();
                }
            }
    }
}

}
