/*
 * Tests a sensor's settings screen against a hand-built BleController whose command list collects
 * what the screen queues, with no device involved. Each test saves "Kitchen" with a 2 to 8 °C
 * alarm and registers a listener that records event code and MAC. The helpers build the 72-byte
 * config block, feed it to the screen as five 0x0004 frames through onBeaconData, and reassemble
 * the block from the five 0x0005 frames the save queues. Together they cover reading, editing and
 * writing the block, the range check, ignoring another sensor's part, renaming through a local
 * HTTP server, and deleting.
 */
package cn.dalbenor.tsensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import cn.dalbenor.tsensor.activity.Activity_Rename;
import cn.dalbenor.tsensor.activity.Activity_Setting;
import cn.dalbenor.tsensor.core.MainService;
import unnamed.BeaconEventListener;
import unnamed.BeaconUtils;
import unnamed.BleController;
import unnamed.Command;
import unnamed.CommandQueue;
import unnamed.DeviceMap;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.DialogClickListener;
import unnamed.EventBus;
import unnamed.ScanContext;
import unnamed.SettingsHolder;

/** J8: a sensor's settings screen, its config block over the UART, Rename and delete. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    static final String MAC = "AA:BB:CC:DD:EE:01";
    final List<String> events = new ArrayList<>();
    /**
     * Events are kept as "code mac" strings, so tests look for entries such as "12 <MAC>" or "9
     * <MAC>".
     */
    final BeaconEventListener listener = (code, mac) -> events.add(code + " " + mac);

    @Before
    public void setUp() {
        // The lists and maps are set here by hand; sent() reads commandQueue.items, and the
        // screen's incoming frames need the scan context's beacon map.
        BleController ble = new BleController();
        ble.beaconHandlers = new ArrayList<>();
        ble.commandQueue = new CommandQueue();
        ble.commandQueue.items = new ArrayList<>();
        ble.scanContext = new ScanContext();
        ble.scanContext.beacons = new DeviceMap();
        ble.scanContext.beacons.map = new ConcurrentHashMap<>();
        // Installed as the app's BLE manager so the screen's commands land in this queue.
        BeaconUtils.bleManager = ble;
        DeviceRecord r = new DeviceRecord();
        r.mac = MAC;
        r.name = "Kitchen";
        r.temperatureAlarmEnabled = true;
        r.temperatureAlarmMin = 2;
        r.temperatureAlarmMax = 8;
        DeviceRegistry.save(r);
        EventBus.register(listener);
    }

    @After
    public void tearDown() {
        EventBus.unregister(listener);
        BeaconUtils.bleManager = null;
        Host.endWithoutTerminate();
    }

    static Activity_Setting open() {
        // The "mac" extra selects the record saved in setUp.
        return Robolectric.buildActivity(Activity_Setting.class, new Intent().putExtra("mac", MAC)).setup().get();
    }

    static List<Command> sent() {
        // The live list, so index 0 is the first command the screen queued.
        return BeaconUtils.bleManager.commandQueue.items;
    }

    /** The block as the sensor holds it: TX power, two intervals in ms (24-bit), a flag. */
    static byte[] block(int tx, int upperMs, int lowerMs, int flag) {
        // The bytes around the fields stay zero; TX power sits at 12, the upper interval at 13–15,
        // the lower at 16–18 and the flag at 19.
        byte[] b = new byte[72];
        b[12] = (byte) tx;
        // Copying three of intToBytes' four bytes from index 1 gives the 24-bit field; 60000 ms,
        // the largest value used, fits in it.
        System.arraycopy(BeaconUtils.intToBytes(upperMs), 1, b, 13, 3);
        System.arraycopy(BeaconUtils.intToBytes(lowerMs), 1, b, 16, 3);
        b[19] = (byte) flag;
        return b;
    }

    /** The sensor's answer to 0x0003: five 0x0004 frames of 15 bytes (the last 12). */
    static void reply(Activity_Setting a, byte[] block) {
        for (int i = 0; i < 5; i++) {
            // Part sizes come to 15, 15, 15, 15 and then 72 − 60 = 12.
            int n = Math.min(15, 72 - 15 * i);
            byte[] f = new byte[5 + n];
            // Each frame has 0x04 at byte 1, n + 2 at byte 2 and the part index at byte 4, with
            // the payload from byte 5; the last part is 17 bytes long with 14 at byte 2.
            f[1] = 0x04;
            f[2] = (byte) (n + 2);
            f[4] = (byte) i;
            System.arraycopy(block, 15 * i, f, 5, n);
            // Delivered straight to the screen as if notified on the characteristic with this
            // UUID.
            a.onBeaconData(MAC, f, "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        }
    }

    /** The 72-byte block carried by the five 0x0005 frames queued after index start. */
    static byte[] written(int start) {
        // Exactly five frames must follow start, so any other queued command fails the check.
        assertEquals(start + 5, sent().size());
        byte[] b = new byte[72];
        for (int i = 0; i < 5; i++) {
            byte[] f = sent().get(start + i).data;
            // Each frame starts 00 05, then payload length plus one (0x11 for the 16-byte parts,
            // 0x09 for the last 8), then the index; 4 × 16 + 8 = 72.
            assertArrayEquals(new byte[]{0x00, 0x05, (byte) (i < 4 ? 0x11 : 0x09), (byte) i}, Arrays.copyOf(f, 4));
            // Payload i goes to offset 16 × i, skipping the four header bytes.
            System.arraycopy(f, 4, b, 16 * i, f.length - 4);
        }
        return b;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsReadWriteAndRename() throws Exception {
        Activity_Setting a = open();
        assertEquals("Kitchen", text(a, R.id.name_text));
        // The limits come from the saved alarm minimum 2 and maximum 8.
        assertEquals("2.0 → 8.0 °C", text(a, R.id.temperature_text));
        // Opening the screen queues the 00 03 read request before anything else.
        assertArrayEquals(new byte[]{0x00, 0x03}, sent().get(0).data);
        // Save stays off until a full block has arrived.
        assertFalse(a.saveButton.isEnabled());

        reply(a, block(-4, 60000, 10000, 1));
        assertEquals("-4", a.offsetSpinner.getSelectedItem());
        // Milliseconds are shown as seconds: 60000 shows "60" and 10000 shows "10".
        assertEquals("60", text(a, R.id.temperature_upper_limit));
        assertEquals("10", text(a, R.id.temperature_lower_limit));
        assertTrue(a.alarmEnableSwitch.isChecked());
        // Entering 120 must write 120000 ms and leave every other byte of the block as received.
        a.upperLimitEdit.setText("120");
        a.saveButton.performClick();
        // Index 1, because index 0 is the read request.
        assertArrayEquals(block(-4, 120000, 10000, 1), written(1));
        assertTrue(a.isFinishing());

        // Port 0 takes any free port; the handler records the SOAPAction header followed by the
        // body, then answers with a result of 1.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        BlockingQueue<String> posts = new ArrayBlockingQueue<>(4);
        server.createContext("/", ex -> {
            posts.add(ex.getRequestHeaders().getFirst("SOAPAction") + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "<IoT_SetSensorNameResult>1</IoT_SetSensorNameResult>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The rename screen is pointed at this server through the property, which the finally
        // clears.
        System.setProperty("tsensor.soap.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Activity_Rename r = Robolectric.buildActivity(Activity_Rename.class, new Intent().putExtra("mac", MAC)).setup().get();
            EditText name = r.findViewById(R.id.et_nickName);
            // A name of spaces only leaves save disabled; " Cellar " enables it and is saved
            // trimmed, as the assertions below expect.
            name.setText("  ");
            assertFalse(r.saveButton.isEnabled());
            name.setText(" Cellar ");
            assertTrue(r.saveButton.isEnabled());
            shadowOf(r).setCurrentFocus(name); // what a device reports for the focused field
            r.saveButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Event 12 for this MAC must have been posted, which the idle above lets through.
            assertTrue(events.contains("12 " + MAC));
            // Reloading reads the saved name back from storage rather than from memory.
            DeviceRegistry.load();
            assertEquals("Cellar", DeviceRegistry.find(MAC).name);
            // The POST arrives on the server's thread, so this waits up to 10 s for it.
            String post = posts.poll(10, TimeUnit.SECONDS);
            assertTrue(post, post.startsWith("\"http://erpws.vendor.example/IoT_SetSensorName\""));
            assertTrue(post, post.contains("<sensorMac>" + MAC + "</sensorMac><sensorName>Cellar</sensorName>"));
        } finally {
            System.clearProperty("tsensor.soap.server");
            server.stop(0);
        }
    }

    /** A +4 dBm block shows as "+4" and is written back unchanged; crossed limits are refused. */
    @Test
    public void configBlockRoundTripAndRangeChecks() {
        Activity_Setting a = open();
        // TX 4 must show with its sign; the upper and lower intervals of 2000 and 1000 ms show as
        // 2 and 1 s.
        byte[] held = block(4, 2000, 1000, 0);
        reply(a, held);
        assertEquals("+4", a.offsetSpinner.getSelectedItem());

        // A lower limit of 3 is above the upper limit of 2, so save must refuse with a dialog.
        a.lowerLimitEdit.setText("3");
        a.saveButton.performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.AlarmNumberShouldLessThanUpper), shadowOf(refused).getMessage().toString());
        // Only the read request is queued; nothing is written and the screen stays open.
        assertEquals(1, sent().size());
        assertFalse(a.isFinishing());

        // A lower limit of 1 restores the values read, so the written block must equal held byte
        // for byte.
        a.lowerLimitEdit.setText("1");
        a.saveButton.performClick();
        assertArrayEquals(held, written(1));
    }

    /** Another sensor's config part, heard while this screen is open, is not taken as this one's. */
    @Test
    public void anotherSensorsConfigPartIsIgnored() {
        // Drops any cached info for this MAC, so an entry appearing below could only come from the
        // stray part.
        MainService.sensorInfos.remove(MAC);
        Activity_Setting a = open();
        // 17 bytes is the shape of the last part: a 5-byte header with 0x04 at byte 1 and index 4
        // at byte 4, then 12 payload bytes.
        byte[] part = new byte[17];
        part[1] = 0x04;
        part[4] = 4;
        // The part arrives under a different MAC than the one the screen was opened for.
        a.onBeaconData("AA:BB:CC:DD:EE:02", part, "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        assertFalse(a.saveButton.isEnabled());
        assertNull(MainService.sensorInfos.get(MAC));
    }

    @Test
    public void deleteMarksTheRecordDeletedAndPostsNine() {
        Activity_Setting a = open();
        // Calls the delete dialog's positive-button listener directly, without showing the dialog.
        new DialogClickListener(4, new SettingsHolder(a, 0)).onClick(null, AlertDialog.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        // Event 9 for this MAC must have been posted once the main thread ran.
        assertTrue(events.contains("9 " + MAC));
        assertTrue(a.isFinishing());
        DeviceRegistry.load();
        // The record stays in the devices map marked deleted, while find and getAll leave it out.
        assertTrue(DeviceRegistry.devices.get(MAC).deleted);
        assertNull(DeviceRegistry.find(MAC));
        assertFalse(DeviceRegistry.getAll().containsKey(MAC));
    }
}
