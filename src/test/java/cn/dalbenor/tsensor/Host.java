package cn.dalbenor.tsensor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import cn.dalbenor.lib.bluetooth.dfu.DfuService;
import cn.dalbenor.tsensor.activity.Activity_Main;
import cn.dalbenor.tsensor.core.MainService;
import unnamed.AlertManager;
import unnamed.BeaconCache;
import unnamed.BeaconUtils;
import unnamed.BleController;
import unnamed.DatabaseHelper;
import unnamed.EventBus;
import unnamed.ViewUtils;

/**
 * The parts of the Android host that Robolectric plays differently from a device: a new process
 * for each test, granted permissions, Bluetooth on, services that are started really run, and
 * time that passes.
 */
public final class Host {
    private Host() {
    }

    /** A device starts each run as a new process: the app's statics start empty. */
    public static void newProcess() {
        endBleTimers();
        BeaconUtils.bleManager = null;
        ViewUtils.bleEventHandler = null;
        EventBus.listeners.clear();
        BeaconCache.readings.clear();
        MainService.instance = null;
        MainService.publishIds.clear();
        MainService.statusCodes.clear();
        MainService.flashProgress.clear();
        MainService.firmwarePublishes.clear();
        MainService.sensorInfos.clear();
        Activity_Main.instance = null;
        AlertManager.initialized = false;
        AlertManager.alertPlayer = null;
        AlertManager.currentAlertKey = null;
        AlertManager.currentAlertId = 0;
        AlertManager.pendingAlerts.clear();
        AlertManager.scheduledRunnables.clear();
        AlertManager.recentAlerts.clear();
        AlertManager.keyToRunnable.clear();
        // The media framework reads a sound file's length; Robolectric asks the host for it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** The user granted every permission the app asks for, and Bluetooth is on. */
    public static void grantAndEnableBluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Activity_Main.getRequiredPermissions());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Launches the app's launcher screen as the home screen would. */
    public static ActivityController<Activity_Main> launchMain() {
        return Robolectric.buildActivity(Activity_Main.class).setup();
    }

    /** Runs what was posted on the main thread, and starts the services the app asked for. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (MainService.class.getName().equals(intent.getComponent().getClassName()) && MainService.instance == null) {
                Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
            } else if (DfuService.class.getName().equals(intent.getComponent().getClassName())) {
                // As the platform runs an IntentService: onStartCommand hands the intent to its worker thread.
                Robolectric.buildService(DfuService.class, intent).create().get().onStartCommand(intent, 0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main thread's clock, running what falls due. */
    public static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        idle();
    }

    /**
     * Real time for the app's timer threads (the BLE task ticks every 50 ms), with the main
     * thread's clock kept in step.
     */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            advance(Duration.ofMillis(50));
        }
    }

    /** runFor until the condition holds, for at most maxMillis of real time. */
    public static boolean runUntil(java.util.function.BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            runFor(100);
        }
        return true;
    }

    /**
     * A device never calls Application.onTerminate, and the app's ends the process with
     * System.exit; Robolectric calls it after each test unless the application is cleared.
     */
    @SuppressWarnings("deprecation")
    public static void endWithoutTerminate() {
        endBleTimers();
        RuntimeEnvironment.application = null;
        // Robolectric keeps static fields from test to test: the next test opens its own database.
        if (DatabaseHelper.database != null) {
            DatabaseHelper.database.close();
            DatabaseHelper.database = null;
        }
    }

    /** The process's BLE timers end with it, before Robolectric clears the application they use. */
    private static void endBleTimers() {
        BleController old = BeaconUtils.bleManager;
        if (old != null && old.connectionTask != null && old.connectionTask.timer != null) {
            old.connectionTask.timer.cancel();
        }
        if (old != null && old.scanContext != null && old.scanContext.timer != null) {
            old.scanContext.timer.cancel();
        }
    }
}
