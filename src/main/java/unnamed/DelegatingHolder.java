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
 * another kind throws ClassCastException. Kind 15 wraps a platform ContentInfo, kind 14 a
 * ContentInfo.Builder, kind 23 a list of ScheduleItem.
 */
public class DelegatingHolder implements ItemListener, ContentInfoWrapper, ProgressListener, ContentReceiver, IntEventListener, ClipReceiver, ContentBuilderFactory, ContentSource, ClipFlagsProvider, TransferListener, DragListenerBridge {
    // The object this instance delegates to; its type depends on kind.
    public Object target;
    public final int kind;

    public DelegatingHolder(int v, Object o) { this.kind = v; this.target = o; }

    /**
     * Kind 23 starts with an empty list for addItem and getItem. Kind 25 leaves target null. Every
     * other kind gets EventAttribute.DEBUG_ACTION.
     */
    public DelegatingHolder(int v) { this.kind = v;
        switch (v) {
            case 23: this.target = new ArrayList<>(); return;
            case 25: return;
            default: this.target = EventAttribute.DEBUG_ACTION; return;
        }
    }

    public DelegatingHolder(final EditText editText) { this.kind = 20; this.target = new BinaryBitmap(editText, 14); }

    public DelegatingHolder(final TextView textView) { this.kind = 21; this.target = new TextViewHelper(textView); }

    public DelegatingHolder(final ContentInfo contentInfo) { this.kind = 15; this.target = (ContentInfo) contentInfo; }

    public DelegatingHolder(final Uri uri, final ClipDescription clipDescription, final Uri uri2) { this.kind = 26; if (Build.VERSION.SDK_INT >= 25) { this.target = new InputContentInfoHolder(uri, clipDescription, uri2); } else { this.target = new TintTypedArray(uri, clipDescription, 7, uri2); } }

    public DelegatingHolder(final BottomSheetBehavior behavior) { this.kind = 10; this.target = behavior; new ViewTaskRunnable(6, this); }

    /**
     * Keeps the application context, so the holder does not hold on to an activity.
     */
    public DelegatingHolder(final Context context) { this.kind = 19; this.target = context.getApplicationContext(); }

    public DelegatingHolder(final ClipData clipData, final int n) { this.kind = 14; this.target = ContentInfoBuilders.createBuilder(clipData, n); }

    private void clearPending() {
    }

    private void clearState() {
    }

    @Override
    public void onItemChanged(final MenuBuilder menuBuilder, final boolean b) {
            MenuItemView subMenuItem;
            ItemListener itemListener;
            // A submenu closes its whole menu tree before the callback hears of the change.
            if (menuBuilder instanceof MenuItemView) {
                subMenuItem = (MenuItemView) menuBuilder;
                subMenuItem.parentMenu.getRootMenu().close(false);
            }
            itemListener = ((OverflowMenuPresenter) this.target).callback;
            if (itemListener != null) {
                itemListener.onItemChanged(menuBuilder, b);
            }
    }

    @Override
    public ClipData getClip() {
        return ((ContentInfo) this.target).getClip();
    }

    @Override
    public ContentCompat build() {
        // The built ContentInfo is wrapped in a new kind-15 holder, so getClip, getSource and
        // getFlags work on the result.
        return new ContentCompat(new DelegatingHolder(((ContentInfo.Builder) this.target).build()));
    }

    @Override
    public boolean onMenuItemSelected(final MenuBuilder menuBuilder, final MenuItem menuItem) {
        MenuItemClickHandler preferredItemHelper;
        ActionMenuView actionMenuView;
        Iterator<Object> iterator;
        actionMenuView = (ActionMenuView) this.target;
        preferredItemHelper = actionMenuView.C;
        if (preferredItemHelper != null) {
            iterator = ((CopyOnWriteArrayList) ((ActionMenuPresenter) preferredItemHelper).owner.menuHost.providers).iterator();
            if (iterator.hasNext()) {
                iterator.next();
                Errors.classCast();
            }
        }
        return false;
    }

    @Override
    public void cancelMenuCallbacks(final MenuBuilder menuBuilder, final MenuItem menuItem) {
            ((CascadingMenu) this.target).handler.removeCallbacksAndMessages(menuBuilder);
    }

    @Override
    public void setLinkUri(final Uri uri) {
        ContentInfoBuilders.setLinkUri((ContentInfo.Builder) this.target, uri);
    }

    @Override
    public void setFlags(final int n) {
        ContentInfoBuilders.setFlags((ContentInfo.Builder) this.target, n);
    }

    @Override
    public void onStateChanged(final int n) {
    }

    @Override
    public int getSource() {
        return ((ContentInfo) this.target).getSource();
    }

    @Override
    public void onDeviceProgress(DeviceProgress deviceProgress) {
            // The latest code is also stored in the static Activity_BulkOTA.retryInterval, not
            // only shown.
            int i = Activity_BulkOTA.retryInterval = deviceProgress.getLatestCode();
            Activity_BulkOTA activity = (Activity_BulkOTA) this.target;
            activity.statusLabel.setText(String.valueOf(i));
            activity.summaryLabel.setText(deviceProgress.getSummary());
    }

    @Override
    public void onConfirm() {
    // Kind 5 restores the deleted device and closes the screen. Kind 6 refocuses the value field
    // and shows the keyboard. Any other kind must target Activity_Setting.
    switch (this.kind) {
        case 5: {
            final Activity_DeletedDevicesRecover activityDeletedDevicesRecover = (Activity_DeletedDevicesRecover) this.target;
            DeviceRegistry.setDeleted(activityDeletedDevicesRecover.device, false);
            activityDeletedDevicesRecover.finish();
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
                activitySetting.avatarView.setImageBitmap(activitySetting.device.icon);
                // Posted last, once the record is saved and the screen shows the reset values.
                EventNotifier.post(4, activitySetting.device.mac);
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

    @Override
    public int getFlags() {
        return ((ContentInfo) this.target).getFlags();
    }

    @Override
    public void scheduleMenuCallback(final MenuBuilder menu, final MenuItemData item) {
        final CascadingMenu target = (CascadingMenu) this.target;
        final Handler handler = target.handler;
        // Drops every pending hover callback, not just this menu's, before a new one is queued.
        handler.removeCallbacksAndMessages(null);
        final ArrayList entries = target.entries;
        final int size = entries.size();
        int n = -1;
        for (int j = 0; j < size; ++j) {
            if (menu == ((MenuEntry) entries.get(j)).menu) {
                n = j;
                break;
            }
        }
        MenuEntry next = null;
        // A menu that is not in entries gets no callback.
        if (n == -1) {
            return;
        }
        ++n;
        // next is the entry after this menu, or null when this menu is the last one.
        if (n < entries.size()) {
            next = (MenuEntry) entries.get(n);
        }
        // Posted 200 ms ahead with menu as the token, so cancelMenuCallbacks can remove it by that
        // menu.
        handler.postAtTime(new HoverRunnable(this, next, item, menu), menu, SystemClock.uptimeMillis() + 200L);
    }

    @Override
    public ContentInfo toContentInfo() {
        return (ContentInfo) this.target;
    }

    @Override
    public void onMenuChanged(final MenuBuilder menuBuilder) {
        final ActionMenuPresenter presenter = ((ActionMenuView) this.target).x;
        if (presenter != null) {
            presenter.onMenuChanged(menuBuilder);
        }
    }

    @Override
    public void onPositionChanged(final int n) {
    }

    @Override
    public void onCancel() {
        ((Animator) this.target).end();
    }

    // Parses "code||name|description|||code||name|description..." into a DeviceProgress.
    @Override
    public void onMessageReceived(String s) {
            if (s != null && s.contains("||")) {
                DeviceProgress result = new DeviceProgress();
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
                    DeviceEntry entry = new DeviceEntry();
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
                ((ProgressListener) this.target).onDeviceProgress(result);
            }
    }

    @Override
    public void load(final AppSettings appSettings) {
        final ThreadFactory2 threadFactory2 = new ThreadFactory2("EmojiCompatInitializer");
        final LinkedBlockingDeque<Runnable> deque = new LinkedBlockingDeque<>();
        // Zero core threads, a maximum of one and an unbounded queue mean tasks run one at a time
        // on a single thread. That thread exits after 15 idle seconds.
        final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, deque, threadFactory2);
        threadPool.allowCoreThreadTimeOut(true);
        threadPool.execute(new MultiTaskRunnable2(this, appSettings, 2, threadPool));
    }

    @Override
    public boolean canHandleItem(final MenuBuilder menuBuilder) {
        final OverflowMenuPresenter overflowMenuPresenter = (OverflowMenuPresenter) this.target;
        // The presenter's own menu is never handled here.
        if (menuBuilder != overflowMenuPresenter.menu) {
            ((MenuItemView)menuBuilder).item.getClass();
            final ItemListener callback = overflowMenuPresenter.callback;
            if (callback != null) {
                return callback.canHandleItem(menuBuilder);
            }
        }
        return false;
    }

    @Override
    public void setExtras(final Bundle bundle) {
        ContentInfoBuilders.setExtras((ContentInfo.Builder) this.target, bundle);
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 15:
                return "ContentInfoCompat{" + (ContentInfo) this.target + "}";
            default:
                return super.toString();
        }
    }

    // Position 4 is skipped when items are numbered.
    public void addItem(final ScheduleItem d) {
        // An item that is already registered keeps its index and is not added twice.
        if (!d.registered) {
            int size = ((ArrayList)target).size();
            // For example, items get indices 0, 1, 2, 3, then 5, 6, so index 4 is never assigned.
            if (size >= 4) {
                ++size;
            }
            d.index = size;
            d.registered = true;
            ((ArrayList)target).add(d);

        }
    }

    public ScheduleItem getItem(final int n) {
        int n2 = n;
        // Maps a numbered index back to a list slot: getItem(5) returns the fifth element, at list
        // position 4.
        if (n > 4) {
            n2 = n - 1;
        }
        return ((ArrayList<ScheduleItem>)target).get(n2);
    }

    public void refreshView() {
        ((FragmentHost)target).controller.refresh();
    }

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
                    // Auto-connect is turned back on only for a known device whose status is 0.
                    if (r2 != null && r2.status == 0) {
                        BeaconUtils.setAutoConnect(s, true);
                    }
                    new AlertDialog.Builder(Activity_Main.instance).setTitle(2131886257).setPositiveButton("OK", null).show();
                }
            }
    }
}

    public void notifyUpdate() {
            // enabled is read under the same lock, so the message is sent only if the guard is
            // enabled at that moment.
            synchronized (((ThreadGuard) this.target).lock) {
                final ThreadGuard threadGuard = (ThreadGuard) this.target;
                if (threadGuard.enabled) {
                    threadGuard.handler.obtainMessage(2131297240).sendToTarget();
                }

            }
    }
}
