/*
 * Routes dialog, progress and message callbacks to an activity or task chosen at construction,
 * with kind picking the branch in each callback. onMessageReceived parses a firmware reply into a
 * FirmwareList and feeds it to onFirmwareList, either this object's own for kind 3 or the
 * target's. onFirmwareList fills labels on a bulk update screen, while handleProgress drives
 * either that screen's log or the main screen's status line through stages 7 and 10. onConfirm and
 * onDismiss handle device recovery, alarm value input and a settings reset.
 */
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
import android.view.WindowManager;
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
    /**
     * Chooses the branch in each callback; the code tests 3, 4, 5 and 6, and any other value takes
     * the default branch where one exists.
     */
    public final int kind;

    public DelegatingHolder(int kind, Object target) { this.kind = kind; this.target = target; }

    @Override
    public void onFirmwareList(FirmwareList firmwareList) {
            // The latest code is also stored in the static Activity_BulkOTA.latestFwpid, not
            // only shown.
            int latestCode = Activity_BulkOTA.latestFwpid = firmwareList.getLatestCode();
            Activity_BulkOTA activity = (Activity_BulkOTA) this.target;
            // String.valueOf matters here: passing the int straight to setText would treat it as a
            // string resource id.
            activity.statusLabel.setText(String.valueOf(latestCode));
            activity.summaryLabel.setText(firmwareList.getSummary());
    }

    @Override
    public void onConfirm() {
    switch (this.kind) {
        // Kind 5 runs the recovery on the target; kind 6 moves focus to the value field and forces
        // the soft keyboard open.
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
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            break;
        }
            // Other kinds reset the current device's settings, save the record, and reload it so
            // the screen shows what was stored.
            default: {
                final Activity_Setting activitySetting = (Activity_Setting) this.target;
                DeviceRecord sensor;
                sensor = DeviceRegistry.find(activitySetting.device.mac);
                sensor.resetSettings();
                DeviceRegistry.save(sensor);
                // The record is looked up again after saving instead of reusing sensor, so the
                // activity holds what find returns after the save.
                activitySetting.device = DeviceRegistry.find(activitySetting.device.mac);
                activitySetting.updateDisplay();
                activitySetting.avatarView.setImageBitmap(activitySetting.device.headPortrait);
                // Posts event 4 with the device MAC once the display has been refreshed.
                EventBus.post(4, activitySetting.device.mac);
            }
    }
}

    @Override
    public void onDismiss() {
        // Only kind 6 acts on dismiss, refocusing the value field and forcing the keyboard; kind 5
        // and any other kind do nothing.
        switch (this.kind) {
            case 5 : {
                break;
            }
            case 6 : {
                final Activity_SetAlarmValue activitySetAlarmValue = (Activity_SetAlarmValue) this.target;
                activitySetAlarmValue.valueInput.requestFocus();
                final InputMethodManager inputMethodManager = (InputMethodManager)activitySetAlarmValue.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    return;
                }
                break;

            }
        }
    }

    // Parses "code||name|description|||code||name|description..." into a FirmwareList.
    @Override
    public void onMessageReceived(String reply) {
            // Replies that are null or lack the '||' separator are ignored, so no listener is
            // called.
            if (reply != null && reply.contains("||")) {
                FirmwareList result = new FirmwareList();
                result.codes = new ArrayList<>();
                result.entries = new HashMap<>();
                // Records are split on '|||' before each one is split on '||', since the shorter
                // separator also matches inside the longer one; Pattern.quote is needed because
                // '|' is regex alternation.
                String[] devices = reply.split(Pattern.quote("|||"));
                for (String device : devices) {
                    String[] splitMsg = device.split(Pattern.quote("||"));
                    // Example: '12||Fw|notes|||13||Fw2|more' gives records '12||Fw|notes' and
                    // '13||Fw2|more'; the first yields code 12, name 'Fw' and description 'notes'.
                    String[] fields = splitMsg[1].split(Pattern.quote("|"));
                    FirmwareEntry entry = new FirmwareEntry();
                    String codeText = splitMsg[0];
                    // A code that is not an integer leaves publishId at -1, so all such entries
                    // share code -1.
                    int publishId = -1;
                    try {
                        publishId = Integer.parseInt(codeText);
                    } catch (Exception ex) {
                    }
                    entry.code = publishId;
                    entry.name = fields[0];
                    entry.description = fields[1];
                    ArrayList codes = result.codes;
                    // codes keeps first-seen order without duplicates, while entries, keyed by
                    // code, keeps the last entry seen for a repeated code.
                    if (!codes.contains(publishId)) {
                        codes.add(Integer.valueOf(entry.code));
                    }
                    result.entries.put(entry.code, entry);
                }
                // Kind 3 shows the list itself; the others hand it to their target.
                (kind == 3 ? this : (ProgressListener) this.target).onFirmwareList(result);
            }
    }

    @Override
    public void handleProgress(final int stage, final int percent, final String macAddress) {
    switch (this.kind) {
        case 4: {
            // Kind 4 targets an ExportDoneTask and writes to the log of the Activity_BulkOTA that
            // owns it.
            final Activity_BulkOTA activityBulkOTA = (Activity_BulkOTA) ((ExportDoneTask) this.target).owner;
            // Stage 7 reports progress with percent formatted into the message. Stage 10 reports
            // completion. Other stages are ignored.
            if (stage == 7) {
                activityBulkOTA.appendLog(String.format(activityBulkOTA.context.getString(2131886259), percent), true);
            }
            if (stage == 10) {
                activityBulkOTA.appendLog(activityBulkOTA.context.getString(2131886257), false);
                // The completion line is logged before onUpdateFinished is called.
                activityBulkOTA.onUpdateFinished();
                break;

            }
            break;
        }
            default: {
                // Other kinds target an OtaUpdateTask and report on the main screen through the
                // static Activity_Main.instance.
                final OtaUpdateTask task = (OtaUpdateTask) this.target; 
                if (stage == 7) {
                    final String progressText = String.format(task.request.context.getString(2131886259),  percent);
                    Activity_Main.instance.statusText.setText(progressText);
                    Activity_Main.instance.statusText.setVisibility(View.VISIBLE);
                    // The screen takes no touches while an update runs, until stage 10.
                    Activity_Main.instance.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
                if (stage == 10) {
                    // The completion text is set but the status line is hidden at once; the dialog
                    // below shows completion instead.
                    Activity_Main.instance.statusText.setText(2131886257);
                    Activity_Main.instance.statusText.setVisibility(View.GONE);
                    Activity_Main.instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    // Records the new firmware version under the sensor address.
                    MainService.publishIds.put(macAddress, task.firmware.getVersion());
                    final DeviceRecord sensor = DeviceRegistry.find(macAddress);
                    // Auto-connect is turned back on only for a known device that is not deleted.
                    if (sensor != null && !sensor.deleted) {
                        BeaconUtils.setAutoConnect(macAddress, true);
                    }
                    // The dialog's OK button has no listener, so pressing it only closes the
                    // dialog.
                    new AlertDialog.Builder(Activity_Main.instance).setTitle(2131886257).setPositiveButton("OK", null).show();
                }
            }
    }
}

}
