/*
 * Drives the add-sensor screen with Robolectric. A sensor seen over BLE appears in the list and is
 * saved on tap, a MAC typed into a dialog is saved, and a QR-code result is parsed into one or
 * more MACs. setUp starts a SOAP server that answers one MAC with a name, points
 * tsensor.soap.server at it, builds the BLE controller objects the screen reads through
 * BeaconUtils.bleManager, registers an event listener and only then creates the activity. tearDown
 * undoes these steps. Other tests check that a malformed MAC is refused, that a saved sensor is
 * not listed, and that the radar's sweep centre follows its size.
 */
package cn.dalbenor.tsensor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import cn.dalbenor.lib.view.RadarView;
import cn.dalbenor.tsensor.Host;
import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.core.MainService;
import stubs.soap.SoapServer;
import unnamed.BeaconCache;
import unnamed.BeaconEventListener;
import unnamed.BeaconUtils;
import unnamed.BleController;
import unnamed.DatabaseHelper;
import unnamed.DeviceMap;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.EventBus;
import unnamed.GestureListener;
import unnamed.Reading;
import unnamed.ScanContext;

/** J7: adding a sensor from the nearby list, by a typed MAC and by a QR code; names from the SOAP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Activity_AddDeviceTest {
    /**
     * The three MACs differ only in the last byte. The sensors added by typing or scanning are
     * saved with names ending in that byte, such as "Sensor-02".
     */
    static final String MAC1 = "A4:C1:38:0A:00:01";
    static final String MAC2 = "A4:C1:38:0A:00:02";
    static final String MAC3 = "A4:C1:38:0A:00:03";

    /**
     * The server is started anew in every setUp and stopped in tearDown.
     */
    SoapServer soap;
    ActivityController<Activity_AddDevice> controller;
    Activity_AddDevice activity;
    final ArrayList<Integer> events = new ArrayList<>();
    /**
     * Only the event code is logged and the MAC is ignored. addsNearbyTypedAndScannedSensors looks
     * for code 8 after a row is tapped.
     */
    final BeaconEventListener eventLog = (code, mac) -> events.add(code);

    @Before
    public void setUp() throws Exception {
        soap = new SoapServer(0).start();
        // Only MAC1 gets a name from the server. The typed and scanned sensors in the tests are
        // saved with "Sensor-" names instead.
        soap.names.put(MAC1, "Greenhouse");
        // The property is set before the screen is created at the end of setUp.
        System.setProperty("tsensor.soap.server", soap.url());
        // The BLE kit as the main screen builds it before this screen can be opened.
        BleController ble = new BleController();
        // Every collection starts empty, so the screen opens with no beacons and no handlers.
        ble.beaconHandlers = new ArrayList<>();
        ble.nameFilters = new ArrayList<>();
        ble.scanContext = new ScanContext();
        ble.scanContext.controller = ble;
        ble.scanContext.beacons = new DeviceMap();
        ble.scanContext.beacons.map = new ConcurrentHashMap<>();
        // This is a static field, so tearDown sets it back to null. Without that, the next test
        // would start with this test's controller.
        BeaconUtils.bleManager = ble;
        EventBus.register(eventLog);
        // setup() takes the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(Activity_AddDevice.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the static state below is cleared.
        controller.pause().stop().destroy();
        EventBus.unregister(eventLog);
        BeaconUtils.bleManager = null;
        // The static readings cache is emptied so a reading from one test cannot appear in the
        // next.
        BeaconCache.readings.clear();
        // The property is cleared so later tests in the same JVM do not point at a server that has
        // been stopped.
        System.clearProperty("tsensor.soap.server");
        soap.stop();
        Host.endWithoutTerminate();
    }

    /** A sensor's advert reaches the scan callback, and the service records its reading. */
    void seen(String mac, int rssi) {
        // The shadow creates a device with just this address. The name "T-Sensor" is set on it
        // before the scan callback sees it.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName("T-Sensor");
        // The scan callback gets an empty advert body. The reading values are supplied separately
        // below.
        new GestureListener(15).onLeScan(device, rssi, new byte[0]);
        Reading reading = new Reading();
        reading.mac = mac;
        reading.model = "JW1407V016_TSensorV107";
        reading.temperature = 21.5F;
        reading.humidity = 40F;
        // -9999 is written into pressure and altitude, in the same way as ExportDataTest's record.
        reading.airPressure = -9999F;
        reading.altitude = -9999F;
        reading.rssi = rssi;
        reading.timestamp = new Date();
        // A new MainService is built and created on each call, only to store the reading.
        Robolectric.buildService(MainService.class).create().get().saveRecord(reading);
        // Idling runs the work the screen posted to the main thread, so the list is up to date
        // before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the name of the first row with this MAC that is not marked deleted, or null when
     * there is none.
     */
    static String savedName(String mac) {
        try (Cursor c = DatabaseHelper.getDatabase().rawQuery(
                "select device_name from dbt_tsensors where device_mac = ? and delete_tag = 0", new String[]{mac})) {
            return c.moveToNext() ? c.getString(0) : null;
        }
    }

    /** The SOAP reply comes on a thread and is handed to the main looper. */
    static void waitForName(String mac, String name) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 s in all. Each pass idles the looper so a posted
        // reply can be applied. The final assert then reports the last name read.
        for (int i = 0; i < 250 && !name.equals(savedName(mac)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(name, savedName(mac));
    }

    @Test
    public void addsNearbyTypedAndScannedSensors() throws Exception {
        seen(MAC1, -60);
        // The adapter's items are the MAC strings of the sensors listed.
        assertEquals(Collections.singletonList(MAC1), activity.adapter.items);
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_found_devices)).getText().toString());
        ListView list = activity.findViewById(R.id.simple_list_view);
        View row = activity.adapter.getView(0, null, list);
        assertEquals(MAC1, ((TextView) row.findViewById(R.id.scan_address)).getText().toString());

        // Tapping the row saves the sensor, removes it from the list and posts event 8.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.adapter.items.isEmpty());
        assertTrue(events.contains(8));
        waitForName(MAC1, "Greenhouse");

        activity.findViewById(R.id.btn_add_by_input).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("a4:c1:38:0a:00:02");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog closes on valid input. malformedTypedMacIsRefused checks that it stays open
        // on invalid input.
        assertFalse(dialog.isShowing());
        assertEquals("Sensor-02", savedName(MAC2));

        activity.findViewById(R.id.btn_add_by_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The mac parameter holds twelve hex digits without separators. It is saved in colon form
        // as MAC3, and the model parameter is not checked here.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "http://s.example?mac=A4C1380A0003&model=JW1407HT"));
        assertEquals("Sensor-03", savedName(MAC3));

        // dash and dotted forms are saved as the service files readings: AA:BB:CC:DD:EE:FF
        activity.findViewById(R.id.btn_add_by_scan).performClick();
        scan = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "A4-C1-38-0A-00-04 a4c1.380a.0005"));
        assertEquals("Sensor-04", savedName("A4:C1:38:0A:00:04"));
        assertEquals("Sensor-05", savedName("A4:C1:38:0A:00:05"));
    }

    @Test
    public void malformedTypedMacIsRefused() {
        activity.findViewById(R.id.btn_add_by_input).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        // Only five bytes are given, one short of a MAC.
        input.setText("A4:C1:38:0A:00");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Refused input keeps the dialog open, puts an error on the field and saves nothing.
        assertTrue(dialog.isShowing());
        assertNotNull(input.getError());
        assertTrue(DeviceRegistry.devices.isEmpty());
    }

    @Test
    public void savedSensorIsNotListed() {
        DeviceRecord saved = new DeviceRecord();
        saved.mac = MAC1;
        saved.name = "Cellar";
        // The sensor is saved before its advert arrives, so seeing it does not add it to the list.
        DeviceRegistry.save(saved);
        seen(MAC1, -60);
        assertTrue(activity.adapter.items.isEmpty());
    }

    /** The radar sweeps around its own centre, at the size the screen gives it and at a new one. */
    @Test
    public void radarSweepsAroundItsCentreAtTheSizeSet() {
        RadarView radar = activity.radarView;
        float density = radar.getResources().getDisplayMetrics().density;
        // 110 dp is converted to pixels and rounded, for example density 2 gives (int)(220 + 0.5)
        // = 220.
        assertEquals((int) (110 * density + 0.5F), radar.getMeasuredWidth());
        // The shader's private mCx field is read by reflection. It equals half the measured width,
        // which is integer division: 220 / 2 gives 110.
        assertEquals(radar.getMeasuredWidth() / 2, (float) ReflectionHelpers.getField(radar.mPaint.getShader(), "mCx"), 0);

        radar.setViewSize(60);
        // Idling lets the new size be laid out before it is measured.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals((int) (60 * density + 0.5F), radar.getMeasuredWidth());
        Object sweep = radar.mPaint.getShader();
        // The shader read after the resize is centred on the new width and height, so the sweep is
        // rebuilt at the new size.
        assertEquals(radar.getMeasuredWidth() / 2, (float) ReflectionHelpers.getField(sweep, "mCx"), 0);
        assertEquals(radar.getMeasuredHeight() / 2, (float) ReflectionHelpers.getField(sweep, "mCy"), 0);
    }
}
