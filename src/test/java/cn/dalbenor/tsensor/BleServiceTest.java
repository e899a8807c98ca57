/*
 * Robolectric tests that run the main screen and MainService against simulated TSensor devices,
 * with Host advancing time. setUp starts a fresh process with Bluetooth granted and on, and saves
 * sensor "Cellar" with the lost-connection alarm enabled. It launches the main screen, lets 11 s
 * pass, shortens the scan windows and only then starts advertising. The tests wait with
 * Host.runUntil on kit states, the per-sensor data tables or the alarm player, and read stored
 * rows straight from the database.
 */
package cn.dalbenor.tsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.database.Cursor;
import android.os.Vibrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;

import cn.dalbenor.tsensor.activity.Activity_Main;
import cn.dalbenor.tsensor.core.MainService;
import stubs.sensor.TSensor;
import unnamed.AlertManager;
import unnamed.BeaconInfo;
import unnamed.BeaconUtils;
import unnamed.BleController;
import unnamed.ConnectionState;
import unnamed.DatabaseHelper;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.GattCallback;
import unnamed.ViewUtils;

/** J4, J5: adverts through the BLE kit to the service, the database and the alarms; the connect sequence. */
@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
    static final String MAC = "AA:BB:CC:DD:EE:01";
    TSensor sensor;
    DeviceRecord record;
    ActivityController<Activity_Main> main;

    @Before
    public void setUp() {
        Host.newProcess();
        Host.grantAndEnableBluetooth();
        record = new DeviceRecord();
        record.mac = MAC;
        record.name = "Cellar";
        record.lostConnectionAlarmEnabled = true;
        DeviceRegistry.save(record);
        sensor = new TSensor(MAC, 1, 21.5f, 40f);
        // The sensor's clock starts a minute behind, so the first test can tell that connecting
        // synchronised it.
        sensor.clockOffset = -60000;
        main = Host.launchMain();
        Host.advance(Duration.ofSeconds(11));
        shortScanWindows();
        sensor.startAdvertising();
    }

    /**
     * Short scan windows, three of them, so adverts every second are heard and the connection
     * task reaches its connect state within the test.
     */
    private static void shortScanWindows() {
        BeaconUtils.setSessionWindow(500, 500);
        BeaconUtils.setSyncTimeout(3000);
    }

    @After
    public void tearDown() {
        Host.endWithoutTerminate();
    }

    private int storedRows(float[] firstTemperature) {
        return storedRows("AABBCCDDEE01", firstTemperature);
    }

    /**
     * Each sensor has its own table, dbt_tsdata_ followed by its MAC without colons, such as
     * AABBCCDDEE01 for AA:BB:CC:DD:EE:01. The first row's temperature goes into the one-slot
     * array, which is left untouched when the table is empty. The row count is returned.
     */
    private int storedRows(String table, float[] firstTemperature) {
        try (Cursor c = DatabaseHelper.getDatabase().rawQuery("select temp from dbt_tsdata_" + table, null)) {
            if (c.moveToFirst()) {
                firstTemperature[0] = c.getFloat(0);
            }
            return c.getCount();
        }
    }

    @Test
    public void advertsAreRecordedAndConnectSyncsTheClock() {
        // Waits until the service has given the sensor a publish id and its clock, a minute off at
        // the start, is within 5 s of the phone's.
        Host.runUntil(() -> MainService.publishIds.get(MAC) != null && Math.abs(sensor.clockOffset) < 5000, 30000);
        float[] temperature = new float[1];
        assertTrue(storedRows(temperature) > 0);
        assertEquals(21.5f, temperature[0], 0.01f);
        // The only saved sensor is given publish id 3001.
        assertEquals(3001, MainService.publishIds.get(MAC));
        assertTrue(Math.abs(sensor.clockOffset) < 5000);
    }

    @Test
    public void readingAboveItsLimitRingsAndSnoozeStopsIt() {
        // The sensor reads 21.5 °C, above the new maximum of 20, so a recorded reading rings the
        // alarm.
        record.temperatureAlarmEnabled = true;
        record.temperatureAlarmMin = 0;
        record.temperatureAlarmMax = 20;
        DeviceRegistry.save(record);
        Host.runUntil(() -> AlertManager.alertPlayer != null && AlertManager.alertPlayer.isPlaying(), 30000);
        assertTrue(AlertManager.alertPlayer.isPlaying());
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // 283 is the id under which WeatherAlertDialogTask posts its notification.
        assertNotNull(shadowOf(nm).getNotification(283));
        // The snooze must stop the sound; 1.5 s of run time lets the stop take effect.
        AlertManager.stopAndSnooze(10, true);
        Host.runFor(1500);
        assertFalse(AlertManager.alertPlayer.isPlaying());
    }

    @Test
    public void sensorOutOfRangeRaisesLostConnectionAfterAMinute() {
        Host.runUntil(() -> MainService.publishIds.get(MAC) != null, 30000);
        sensor.setInRange(false);
        Host.idle();
        // At 30 s out of range the alarm must not ring yet. Another 31 s, past one minute, must
        // ring it with alert id 1.
        Host.advance(Duration.ofSeconds(30));
        assertFalse(AlertManager.alertPlayer.isPlaying());
        Host.advance(Duration.ofSeconds(31));
        assertTrue(AlertManager.alertPlayer.isPlaying());
        assertEquals(1, AlertManager.currentAlertId);
    }

    @Test
    public void sensorAwayLeavesTheOthersRecordedAndIsConnectedAgainWhenBack() {
        TSensor second = saveSecondSensor();
        second.startAdvertising();
        assertTrue(Host.runUntil(() -> connected(MAC) && connected(second.mac), 30000));
        sensor.setInRange(false);
        // After 3 s for the loss to settle, the second sensor's row count becomes the baseline.
        // More than two new rows are then required, so recording goes on for the sensor still in
        // range.
        Host.runFor(3000);
        float[] temperature = new float[1];
        int rows = storedRows("AABBCCDDEE02", temperature);
        Host.runFor(5000);
        assertTrue(Host.runUntil(() -> storedRows("AABBCCDDEE02", temperature) > rows + 2, 15000));
        assertFalse(connected(MAC));
        sensor.setInRange(true);
        assertTrue(Host.runUntil(() -> connected(MAC), 30000));
    }

    @Test
    public void connectedSensorIsStillRecordedOnceTheScanBudgetIsUsedUp() {
        assertTrue(Host.runUntil(() -> connected(MAC), 30000));
        // A 1 s sync timeout uses up the scan budget quickly, yet the rows must still grow by more
        // than one while the sensor stays connected.
        BeaconUtils.setSyncTimeout(1000);
        Host.runFor(3000);
        float[] temperature = new float[1];
        int rows = storedRows(temperature);
        Host.runFor(5000);
        assertTrue(Host.runUntil(() -> storedRows(temperature) > rows + 1, 15000));
        assertTrue(connected(MAC));
    }

    @Test
    public void sensorAwayFromTheStartFailsItsConnectWhileTheOthersAreRecorded() {
        TSensor away = saveSecondSensor();
        away.setInRange(false);
        away.startAdvertising();
        // Back on the main screen, which follows every saved sensor.
        main.pause().stop().restart().start().resume();
        // The short windows are set again after the lifecycle pass.
        shortScanWindows();
        // The away sensor must sit in Connecting while the one in range is connected and keeps
        // being recorded.
        assertTrue(Host.runUntil(() -> connected(MAC) && state(away.mac) == ConnectionState.Connecting, 30000));
        float[] temperature = new float[1];
        int rows = storedRows(temperature);
        Host.runFor(5000);
        assertTrue(Host.runUntil(() -> storedRows(temperature) > rows + 1, 15000));
        // A phone gives up on a device it cannot hear after 30 s.
        Host.advance(Duration.ofSeconds(30));
        // After the 30 s, the away sensor must reach Disconnected within 5 s. Back in range, it
        // must connect again without the first sensor losing its link.
        assertTrue(Host.runUntil(() -> state(away.mac) == ConnectionState.Disconnected, 5000));
        away.setInRange(true);
        assertTrue(Host.runUntil(() -> connected(away.mac), 30000));
        assertTrue(connected(MAC));
    }

    /** A link lost with an error status, reported to a controller whose connection task never started, is taken without throwing. */
    @Test
    public void linkLostWithAnErrorStatusIsTakenByAControllerWithNoConnectionTask() {
        BleController controller = new BleController();
        controller.scanContext = BeaconUtils.bleManager.scanContext;
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:09"));
        // The bare controller has only scanContext set, taken from the kit's manager, so the
        // callback runs with no connection task. The test passes when this call returns without an
        // exception.
        new GattCallback(0, controller).onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
    }

    /**
     * The system recreates the sticky service in a new process, before any screen has built the
     * BLE kit: its start returns at once, and it joins the kit once the main screen builds it.
     */
    @Test
    public void serviceRestartedBeforeTheBleKitReturnsAndJoinsItLater() throws Exception {
        Host.newProcess();
        MainService service = Robolectric.buildService(MainService.class).create().get();
        // On a thread of its own, so a start that never returns fails here instead of hanging.
        Thread start = new Thread(() -> service.onStartCommand(null, 0, 1));
        // A daemon thread does not keep the JVM alive if the start never returns.
        start.setDaemon(true);
        start.start();
        start.join(10000);
        // A thread still alive after 10 s means the start blocked.
        assertFalse(start.isAlive());
        Host.launchMain();
        Host.advance(Duration.ofSeconds(3));
        // Three seconds after the main screen builds the kit, the service must be among the BLE
        // event handler's receivers.
        assertTrue(ViewUtils.bleEventHandler.receivers.contains(service));
    }

    /** A second saved sensor, "Attic", and its stand-in. */
    private static TSensor saveSecondSensor() {
        DeviceRecord record = new DeviceRecord();
        record.mac = "AA:BB:CC:DD:EE:02";
        record.name = "Attic";
        DeviceRegistry.save(record);
        // This sensor reads 18 °C and 50 %RH, in the argument order used in setUp.
        return new TSensor(record.mac, 1, 18f, 50f);
    }

    /**
     * Returns null when the kit has no beacon for the MAC, so connected is false for an unknown
     * sensor.
     */
    private static ConnectionState state(String mac) {
        BeaconInfo beacon = BeaconUtils.findDevice(mac);
        return beacon == null ? null : beacon.state;
    }

    private static boolean connected(String mac) {
        return state(mac) == ConnectionState.Connected;
    }
}
