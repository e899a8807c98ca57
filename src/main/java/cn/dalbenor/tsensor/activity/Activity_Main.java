/*
 * Builds the app's main screen and, once per process, sets up the shared Bluetooth scan objects,
 * then wires two tabs over a ViewPager. onCreate does the process-wide setup first, so it runs
 * even when the instance then finishes because it is not the task root; only a root instance
 * builds the UI and starts its two timers. onStart and onResume run after onCreate and re-tune the
 * shared scan session window and sync timeout, check permissions, enable auto-connect for stored
 * sensors and start the update check. onRequestPermissionsResult turns permissions that stay
 * denied into a message dialog.
 */
package cn.dalbenor.tsensor.activity;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.TSensorApplication;
import cn.dalbenor.tsensor.core.MainService;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.BaseActivity;
import unnamed.BleConnectionTask;
import unnamed.BleController;
import unnamed.BleServerCallback;
import unnamed.BleEventHandler;
import unnamed.BeaconUtils;
import unnamed.CommandQueue;
import unnamed.CrashHandler;
import unnamed.DelayedTask;
import unnamed.DeferredAction;
import unnamed.DeviceMap;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.DialogClickListener2;
import unnamed.ExitConfirmListener;
import unnamed.ExitDialog;
import unnamed.GattCallback;
import unnamed.GestureListener;
import unnamed.MessageDialog;
import unnamed.ScanContext;
import unnamed.ScheduledTask;
import unnamed.SearchScreen;
import unnamed.SensorPollTask;
import unnamed.FragmentListAdapter;
import unnamed.StringUtil;
import unnamed.TabSelectedListener;
import unnamed.TrendChartFragment;
import unnamed.UpdateDialog;
import unnamed.ViewUtils;

/**
 * Main screen with a sensor-list tab and a graph tab. The static instance is set only when this
 * activity is the task root, so an instance that finishes early never replaces it.
 */
public class Activity_Main extends BaseActivity implements View.OnClickListener {

    public TextView statusText;

    public static Activity_Main instance;

    public SearchScreen sensorListFragment;
    public TrendChartFragment trendChartFragment;
    /**
     * Built in onStart only while a required permission is missing, and dismissed in onDestroy if
     * it is still showing.
     */
    public AlertDialog permissionDialog;
    /** The list refresh and the 30 s poll of this instance; onDestroy cancels both. */
    public Timer timer, timerUpload;

    /**
     * Picks the list by SDK level: below 31 gets seven entries, 31 and 32 get nine (adding
     * BLUETOOTH_SCAN and BLUETOOTH_CONNECT), 33 gets nine with READ_MEDIA_IMAGES and
     * POST_NOTIFICATIONS in place of the storage pair, and 34 or above gets eight. For example,
     * SDK 33 falls past the first two tests and stops at the "< 34" branch.
     */
    public static String[] getRequiredPermissions() {
        String[] permissions;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < 31) {
            permissions = new String[]{
                    "android.permission.BLUETOOTH",
                    "android.permission.BLUETOOTH_ADMIN",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.CAMERA",
            };
        } else if (sdkVersion < 33) {
            permissions = new String[]{
                    "android.permission.BLUETOOTH",
                    "android.permission.BLUETOOTH_ADMIN",
                    "android.permission.BLUETOOTH_SCAN",
                    "android.permission.BLUETOOTH_CONNECT",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.CAMERA",
            };
        } else if (sdkVersion < 34) {
            permissions = new String[]{
                    "android.permission.BLUETOOTH",
                    "android.permission.BLUETOOTH_ADMIN",
                    "android.permission.BLUETOOTH_SCAN",
                    "android.permission.BLUETOOTH_CONNECT",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.READ_MEDIA_IMAGES",
                    "android.permission.CAMERA",
                    "android.permission.POST_NOTIFICATIONS",
            };
        } else {
            permissions = new String[]{
                    "android.permission.BLUETOOTH",
                    "android.permission.BLUETOOTH_ADMIN",
                    "android.permission.BLUETOOTH_SCAN",
                    "android.permission.BLUETOOTH_CONNECT",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.CAMERA",
                    "android.permission.POST_NOTIFICATIONS",
            };
        }
        return permissions;
    }

    @Override
    public final void onStatusChanged(int evt, String arg) {
        // Only event 6 is handled: it stops MainService, finishes and ends the whole process;
        // every other event is ignored.
        if (evt == 6) {
            if (TSensorApplication.getInstance() != null) {
                Intent serviceIntent = new Intent(TSensorApplication.getInstance(), MainService.class);
                TSensorApplication.getInstance().stopService(serviceIntent);
            }
            finish();
            // System.exit ends the process right away, so finish() only starts the activity
            // shutdown and later callbacks may never run.
            System.exit(0);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back never leaves directly; ExitDialog and its ExitConfirmListener decide what happens.
        ExitDialog dlg = new ExitDialog(this, new ExitConfirmListener(this));
        dlg.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_common_setting) {      // To open common setting interface
            Intent it = new Intent(this, Activity_CommonSetting.class);
            it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(it);
        } else if (view.getId() == R.id.ll_about) { // To open about interface
            Intent it = new Intent(this, Activity_About.class);
            it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(it);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // @项目ID[每个项目拿到的ID都不一样，需要记住]
        StringUtil.init("YOUR_PROJECT_ID", getApplicationContext(), this);

        // Registers the crash collector
        CrashHandler crashHandler = CrashHandler.getInstance();
        // The previous default handler is saved before it is replaced. Swapping these two lines
        // would store the crash handler as its own predecessor, and so would a second onCreate
        // (a rotation) once it is in place.
        if (Thread.getDefaultUncaughtExceptionHandler() != crashHandler) {
            crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }

        // Initializes the Bluetooth scanning event callback object and the Bluetooth initialization work
        if (ViewUtils.bleEventHandler == null) {
            // ViewUtils.bleEventHandler is static, so this block runs once per process; a rotation
            // or a second instance skips it and reuses the existing handler and controller.
            BleEventHandler eventHandler = new BleEventHandler();
            eventHandler.receivers = new ArrayList<>();
            eventHandler.callbacks = new HashMap<>();
            // The controller is built only when BeaconUtils has none, so an existing bleManager
            // keeps its settings and only the event handler is new.
            if (BeaconUtils.bleManager == null) {
                BleController controller = new BleController();
                controller.beaconHandlers = new ArrayList<>();
                ScanContext scanContext = new ScanContext();
                DeviceMap scanDeviceMap = new DeviceMap();
                scanDeviceMap.map = new ConcurrentHashMap<>();
                scanContext.beacons = scanDeviceMap;
                scanContext.controller = controller;
                if (scanContext.timer == null) {
                    scanContext.timer = new Timer();
                    // Runs the scan-context task at once and then every 3000 ms on the Timer's own
                    // thread.
                    scanContext.timer.schedule(new ScheduledTask(1, scanContext), 0, 3 * 1000);
                }
                controller.scanContext = scanContext;
                // Sets the RSSI floor as low as -120 dBm for the controller.
                controller.rssiThreshold = -120;
                controller.nameFilters = new ArrayList<>();
                controller.connectedDevices = new ArrayList<>();
                controller.scanning = false;
                GestureListener stateCallback = new GestureListener(15);
                controller.scanCallback = stateCallback;
                controller.timeoutMs = 3000;
                controller.serverCallback = new BleServerCallback(controller);
                controller.gattCallback = new GattCallback(0, controller);
                BeaconUtils.bleManager = controller;
                // This write lands on the same object, so the timeout in effect is 300000 ms (five
                // minutes), not the 3000 ms set above.
                BeaconUtils.bleManager.timeoutMs = 300000;
                BleController bleController = BeaconUtils.bleManager;
                if (bleController.manager == null) {
                    try {
                        // Reads StringUtil.context and currentActivity, so StringUtil.init,
                        // which is passed both, must stay ahead of this block.
                        BluetoothManager bluetoothManager = (BluetoothManager) StringUtil.context.getSystemService(Context.BLUETOOTH_SERVICE);
                        // The manager is stored even when null, so the outer null check will not
                        // retry on this controller.
                        bleController.manager = bluetoothManager;
                        if (bluetoothManager == null) {
                            Toast.makeText(StringUtil.currentActivity,
                                    "Bluetooth can NOT work properly, please turn on Bluetooth & GPS, accept all permission requests!",
                                    Toast.LENGTH_LONG).show();
                        } else if ((bleController.adapter = bluetoothManager.getAdapter()) == null) {
                            Toast.makeText(StringUtil.currentActivity,
                                    "Bluetooth can NOT work properly, please turn on Bluetooth & GPS, accept all permission requests!",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The command queue and connection task are created only once a
                            // Bluetooth adapter exists; with no manager or adapter a toast is
                            // shown and neither is made.
                            if (bleController.commandQueue == null) {
                                CommandQueue commandQueue = new CommandQueue();
                                commandQueue.items = new ArrayList<>();
                                commandQueue.cursor = 0;
                                bleController.commandQueue = commandQueue;
                                commandQueue.controller = bleController;
                            }
                            // A controller that already has a connection task keeps it, so its
                            // timer and 5000 ms poll period stay as they were.
                            if (bleController.connectionTask == null) {
                                BleConnectionTask connectionTimer = new BleConnectionTask();
                                bleController.connectionTask = connectionTimer;
                                connectionTimer.pollPeriod = 5000;
                                connectionTimer.controller = bleController;
                                connectionTimer.state = 1;
                                // A TimerTask can be scheduled only once, and a second schedule
                                // throws IllegalStateException. The null check keeps this
                                // BleConnectionTask from being scheduled twice. It ticks every 50 ms
                                // against a 5000 ms timeout.
                                if (connectionTimer.timer == null) {
                                    connectionTimer.timer = new Timer();
                                    connectionTimer.timer.schedule(connectionTimer, 0, 50);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception during this setup is logged and shown as the same toast,
                        // so onCreate goes on without a working controller.
                        Log.d("DalbenorLib", e.getMessage() != null ? e.getMessage() : "");
                        Toast.makeText(StringUtil.currentActivity,
                                "Bluetooth can NOT work properly, please turn on Bluetooth & GPS, accept all permission requests!",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            // The handler is registered with BeaconUtils before the scan tuning calls below and
            // before it is stored in ViewUtils.
            BeaconUtils.registerBeaconHandler(eventHandler, true);
            // Starts with a 2000 ms / 2000 ms window; onStart and onResume later set it again.
            BeaconUtils.setSessionWindow(2 * 1000, 2 * 1000);
            // Adds the product name to the scan name list
            BeaconUtils.addBleName("T-Sensor");
            // Set to 60000 ms here, then lowered to 30000 ms in onStart and onResume.
            BeaconUtils.setSyncTimeout(60 * 1000);
            ViewUtils.bleEventHandler = eventHandler;
        }

        // Asks for the name of every stored sensor on each onCreate, including an instance that
        // finishes at the root check below.
        Map<String, DeviceRecord> deviceMap = DeviceRegistry.getAll();
        for (String mac : deviceMap.keySet()) {
            // Requests a device name
            BeaconUtils.requestSensorName(mac);
        }

        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper before the root check, so a non-root instance also queues it
        // and it fires ten seconds later even after that instance finishes.
        handler.postDelayed(new DelayedTask(0), 10 * 1000);

        // If it is not root, directly end
        if (!this.isTaskRoot()) {
            // Returns before setContentView, the static instance and the timers, which is why
            // onDestroy must allow null timers.
            finish();
            return;
        }
        instance = this;

        // Every findViewById below depends on activity_main, so the layout must be set before
        // them.
        setContentView(R.layout.activity_main);

        // Fragments are made only when null; on a fresh instance both are always new.
        if (sensorListFragment == null) {
            sensorListFragment = new SearchScreen();
        }
        if (trendChartFragment == null)
            trendChartFragment = new TrendChartFragment();

        statusText = findViewById(R.id.tv_status);
        findViewById(R.id.ll_common_setting).setOnClickListener(this);
        findViewById(R.id.ll_about).setOnClickListener(this);

        String[] tabTitles;
        tabTitles = getResources().getStringArray(R.array.main_tabs);

        // The tab titles in main_tabs and the two tabs are matched by index.
        ViewPager mVp = findViewById(R.id.vp_main);
        TabLayout tabLayout = findViewById(R.id.tl_main);
        // List order is tab order: index 0 is the sensor list and index 1 is the graph. The styling
        // loop relies on this order and reads main_tabs by the same index, so that array needs at
        // least two entries.
        ArrayList fragments = new ArrayList<>();
        fragments.add(sensorListFragment);
        fragments.add(trendChartFragment);
        // setupWithViewPager makes one tab per adapter page, so the tab loop can use
        // fragments.size() as its bound.
        mVp.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
        tabLayout.setupWithViewPager(mVp);
        // The tab listener is only added when every tab got its custom view
        boolean allTabsSet = true;
        // Each pass inflates the custom tab view, then sets selected state, title, colour and icon
        // size; a null tab or custom view ends the loop and blocks the listener.
        for (int i = 0; i < fragments.size(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                // Set the custom layout
                tabAt.setCustomView(LayoutInflater.from(tabLayout.getContext())
                        .inflate(R.layout.item_tablayout_custom, tabLayout, false));
            } else {
                // A tab index with no tab means the pager and tab layout disagree, so styling
                // stops.
                allTabsSet = false;
                break;
            }
            View customView = tabAt.getCustomView();

            if (customView == null) {
                allTabsSet = false;
                break;
            }

            // Sets the tab item's tick and title
            RelativeLayout rt_tab = customView.findViewById(R.id.rt_tab);
            ImageView tabImage = customView.findViewById(R.id.iv_icon);
            TextView tv_tab_title = customView.findViewById(R.id.com_tv_title);
            // The cast needs the icon's parent in item_tablayout_custom to be a LinearLayout; any
            // other parent throws ClassCastException here.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabImage.getLayoutParams();

            // Tab 0 starts as selected, with a light title and a 26 dp icon, because the pager
            // opens on page 0.
            if (i == 0) {
                rt_tab.setSelected(true);
                tv_tab_title.setText(tabTitles[0]);
                tv_tab_title.setTextColor(Color.parseColor("#f8f8f8"));
                tabImage.setImageResource(R.drawable.icon_main_tab);
                layoutParams.width = BeaconUtils.dpToPx(this, 26f);
                layoutParams.height = BeaconUtils.dpToPx(this, 26f);

            } else if (i == 1) {
                // Tab 1 starts unselected, with a grey title and a smaller 22 dp icon; a third tab
                // would keep its inflated defaults.
                rt_tab.setSelected(false);
                tv_tab_title.setText(tabTitles[1]);
                tv_tab_title.setTextColor(Color.parseColor("#8a8a8a"));
                tabImage.setImageResource(R.drawable.icon_main_my);
                layoutParams.width = BeaconUtils.dpToPx(this, 22f);
                layoutParams.height = BeaconUtils.dpToPx(this, 22f);
            }

            tabImage.setLayoutParams(layoutParams);
        }

        if (allTabsSet) {
            // The listener gets the pager so it can restyle tabs on selection; it is added only
            // when all tabs got a custom view.
            tabLayout.addOnTabSelectedListener(new TabSelectedListener(this, mVp));
        }

        timer = new Timer();
        // First run is immediate, then every 1000 ms. A new Timer is started on each onCreate that
        // gets this far, and onDestroy cancels it.
        timer.schedule(new ScheduledTask(0, timer), 0, 1 * 1000);

        // 调试Activity语言上下文传递（确认Activity是否获取正确的上下文）
        String activityName = this.getClass().getSimpleName();
        // Logging only: the activity name and the locale language of each context below it, with
        // no effect on state.
        Log.d("LanguageDebug", "=== 当前Activity: " + activityName);
        // 检查其他上下文
        Context ctx = this;
        // Walks the ContextWrapper chain one base context at a time, logging each language, and
        // stops when a context is not a wrapper.
        while (ctx != null) {
            Log.d("LanguageDebug", "上下文: " + ctx.getClass().getSimpleName() + ", 语言: " + ctx.getResources().getConfiguration().locale.getLanguage());
            ctx = ctx instanceof ContextWrapper ? ((ContextWrapper) ctx).getBaseContext() : null;
        }

        // 尝试加载字符串来验证语言
        try {
            // A fresh package context is made so a string from it can be compared in the log with
            // the activity's own locale; failure is only printed.
            Context resourceContext = createPackageContext(getPackageName(), 0);
            String test = resourceContext.getString(R.string.str_open);
            Log.d("LanguageDebug", "其他上下文加载的字符串: " + test);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 每30秒执行一次的定时任务
        timerUpload = new Timer();
        // SensorPollTask runs on the timerUpload thread, first at once and then every 30000 ms.
        TimerTask timerTaskUpload = new SensorPollTask();
        timerUpload.schedule(timerTaskUpload, 0, 30 * 1000);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dismissing a showing dialog before the window is gone avoids it outliving the activity.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        // An instance that finished before its setup has no timers.
        if (timer != null) {
            // Both timers are set together after the root check, so a non-null timer means
            // timerUpload is set as well.
            timer.cancel();
            timerUpload.cancel();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is read back through checkSelfPermission per permission, not from
        // grantResults.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 35 is handled; other codes, such as 100 from onStart, are ignored
        // here.
        if (requestCode == 35) {
            if (permissions.length > 0) {

                // List of unauthorized Android permissions
                List<String> deniedPermissionsList = new ArrayList<>();
                // Checks for each requested permission whether the user has granted it
                for (String grantResult : permissions) {
                    // So if you have not approved permission
                    if (PermissionChecker.checkSelfPermission(this, grantResult) != PackageManager.PERMISSION_GRANTED) {
                        // Then added to the list of un-authorized permissions
                        deniedPermissionsList.add(grantResult);
                    }
                }
                // If any permission is still denied, the user may need to be told
                String[] deniedPermissions = deniedPermissionsList.toArray(new String[0]);
                // With nothing still denied, no dialog is shown.
                if (deniedPermissions.length != 0) {
                    // A denied permission for which no rationale will be shown: pop up a dialog
                    boolean needRational = false;
                    // The first denied permission that will show no rationale, or
                    // POST_NOTIFICATIONS while notifications are off, is enough to show the
                    // dialog.
                    for (String deniedPermission : deniedPermissions) {
                        if ((!BeaconUtils.isNotificationAllowed() && TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, deniedPermission))
                                || !ActivityCompat.shouldShowRequestPermissionRationale(Activity_Main.this, deniedPermission)) {
                            needRational = true;
                            break;
                        }
                    }
                    if (needRational) {
                        // The message is made from every permission in this request that has a
                        // tip, not only the denied ones.
                        String message = "";
                        List<String> existMessageList = new ArrayList<>();
                        for (String permission : permissions) {
                            String tips = "";
                            // Maps permissions to tips: both Bluetooth entries share one, both
                            // storage entries share one, and both location entries share one.
                            switch (permission) {
                                case Manifest.permission.BLUETOOTH:
                                case Manifest.permission.BLUETOOTH_ADMIN:
                                    tips = getString(R.string.str_bluetooth);
                                    break;
                                case Manifest.permission.READ_EXTERNAL_STORAGE:
                                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                    tips = getString(R.string.str_storage);
                                    break;
                                case Manifest.permission.READ_PHONE_STATE:
                                    tips = getString(R.string.str_phone);
                                    break;
                                case Manifest.permission.CAMERA:
                                    tips = getString(R.string.str_camera);
                                    break;
                                case Manifest.permission.ACCESS_FINE_LOCATION:
                                case Manifest.permission.ACCESS_COARSE_LOCATION:
                                    tips = getString(R.string.str_gps);
                                    break;
                                default:
                                    // Permissions with no tip here, such as BLUETOOTH_SCAN or
                                    // POST_NOTIFICATIONS, add nothing to the message.
                                    continue;
                            }
                            // Skips a tip already added, so BLUETOOTH and BLUETOOTH_ADMIN give a
                            // single line.
                            if (!existMessageList.contains(tips)) {
                                existMessageList.add(tips);
                            }
                        }
                        // Joins tips with newlines: for BLUETOOTH, BLUETOOTH_ADMIN and CAMERA the
                        // list holds two tips and the message is "bluetooth-tip\ncamera-tip".
                        for (String tips : existMessageList) {
                            if (!message.equals("")) {
                                message += "\n";
                                message += tips;
                            } else {
                                message = tips;
                            }
                        }
                        MessageDialog messageDialog = new MessageDialog(this, new GestureListener(19));
                        // The joined tips come first, then a blank line, then the general
                        // permission tip.
                        messageDialog.setTitleAndMessage(getString(R.string.str_permission_title), message + "\n\n" + getString(R.string.str_permission_tip));
                        messageDialog.show();
                    }
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // onStart runs just before this and sets the window to 8000 / 10000 ms, so after resume
        // the values in effect are 8000 / 2000 ms with a 30000 ms sync timeout.
        BeaconUtils.setSessionWindow(8 * 1000, 2 * 1000);
        BeaconUtils.setSyncTimeout(30 * 1000);
    }

    public UpdateDialog updateDialog;

    @Override
    public final void onStart() {
        super.onStart();
        // Not cancelable, so only OK closes it. A new dialog is built on every start while
        // anything is missing, unless the last one still shows.
        if (!ViewUtils.missingPermissions(getRequiredPermissions()).isEmpty() && (permissionDialog == null || !permissionDialog.isShowing())) {   //申请权限
            // Not cancelable: only OK, handled by DialogClickListener2(1), closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.str_warning).setMessage(R.string.str_go_permission_setting).setCancelable(false)
                    .setPositiveButton(R.string.str_ok, new DialogClickListener2(1));
            this.permissionDialog = builder.create();
            this.permissionDialog.show();
        }

        // Only devices from this manufacturer with the matching brand, on API 28 or above, get the
        // extra request with code 100.
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if ("HMS".equalsIgnoreCase(Build.BRAND)) {
                ViewUtils.requestPermission(100, "ohos.permission.INTERNET");
            }
        }

        Map<String, DeviceRecord> deviceMap = DeviceRegistry.getAll();
        // Each stored sensor whose record has dataSource 0 is set to auto-connect; a null record
        // or another source is left as it is.
        for (String mac : deviceMap.keySet()) {
            DeviceRecord deviceRecord = BeaconUtils.querySensorByMac(mac);
            if (deviceRecord != null && deviceRecord.dataSource == 0) {
                BeaconUtils.setAutoConnect(mac, true);  // 设置自动连接设备
            }
        }

        // Sets the window to 8000 / 10000 ms and the sync timeout to 30000 ms on each start;
        // onResume then changes the second window value.
        BeaconUtils.setSessionWindow(8 * 1000, 10 * 1000);
        BeaconUtils.setSyncTimeout(30 * 1000);

        if (!StringUtil.debugEnabled) {
            // Built once per activity instance and only when debug is off, so later starts reuse
            // it and start no new thread.
            if (updateDialog == null) {
                updateDialog = new UpdateDialog()
                        .setCancelable(false)
                        .setActivity(this)
                        .setTitleText(this.getString(R.string.str_update_title))
                        .setMessageText(this.getString(R.string.str_update_msg))
                        .setConfirmText(this.getString(R.string.str_update_confirm))
                        .setCancelText(this.getString(R.string.str_update_cancel))
                        .setSkipText(this.getString(R.string.str_update_skip))
                        .setRemindText(this.getString(R.string.str_update_remind))
                        .setLayout(R.layout.dialog_update)
                        .setButtonId(R.id.btn_update_apk)
                ;
                // The update work runs on a new background thread, not on the main thread.
                new Thread(new DeferredAction(16, updateDialog, updateDialog)).start();
            }
        }
    }
}
