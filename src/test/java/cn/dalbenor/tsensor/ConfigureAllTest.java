/*
 * Drives the screen that writes one configuration block to many sensors. setUp saves three
 * sensors, fills the form (second transmit-power entry, 1 s advertising, 2 s measuring, a -70 dBm
 * range) and ticks every row. Each test then starts the screen, feeds it scan, connect and reply
 * events through BleSide, and reads back what reached the controller's command queue. A reply is a
 * four-byte frame whose last byte is the device's result code, and the screen's log text, counters
 * and buttons show how each sensor ended.
 */
package cn.dalbenor.tsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.dalbenor.tsensor.activity.Activity_ConfigureAllNearbyDevices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import unnamed.BeaconUtils;
import unnamed.ConnectionState;

/** J14: one config block written to every ticked sensor in range. */
@RunWith(RobolectricTestRunner.class)
public class ConfigureAllTest {
    static final String A = "AA:BB:CC:DD:EE:01";
    static final String B = "AA:BB:CC:DD:EE:02";
    static final String C = "AA:BB:CC:DD:EE:03";

    Activity_ConfigureAllNearbyDevices screen;

    @Before
    public void setUp() {
        // Installs the empty controller whose queue BleSide.sent reads back; the three saved
        // sensors become the screen's rows.
        BleSide.install();
        BleSide.saveSensor(A);
        BleSide.saveSensor(B);
        BleSide.saveSensor(C);
        screen = Robolectric.buildActivity(Activity_ConfigureAllNearbyDevices.class).setup().get();
        screen.txPowerSpinner.setSelection(1);
        screen.advertiseIntervalInput.setText("1");
        screen.measureIntervalInput.setText("2");
        // Progress 70 becomes the -70 dBm range shown once started; C is always scanned at -90,
        // weaker than that.
        screen.rssiSeekBar.setProgress(70);
        screen.selectAllButton.performClick();
    }

    @After
    public void tearDown() {
        BleSide.reset();
    }

    void start() {
        screen.startButton.performClick();
        // Runs a simulated second of main-thread work posted by the start button, so the screen is
        // registered as a beacon handler before any scan arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void reply(String mac, int code) {
        // The tests use code 0 as accepted (counted), 1 as rejected by the device, and 2 as
        // invalid params, which ends the whole task.
        screen.onBeaconData(mac, new byte[]{0x00, 0x06, 0x01, (byte) code}, null);
    }

    String log() {
        // logBackup keeps the live log text even while another list is shown in its place.
        return screen.logBackup;
    }

    @Test
    public void eachSensorInRangeGetsTheBlockAndAClockSync() {
        start();
        assertTrue(BeaconUtils.bleManager.beaconHandlers.contains(screen));
        assertEquals("Range: 2.92 m (-70 dBm)", screen.rssiLabel.getText().toString());

        // C is seen before and after the others, but always below the range, so no frame is ever
        // queued for it.
        BleSide.scan(screen, C, -90);
        BleSide.scan(screen, A, -50);
        // A, seen while disconnected, gets its block only once the connect event arrives.
        BleSide.connect(screen, A);
        reply(A, 0);
        // B is connected already: it is configured at once.
        BleSide.scan(screen, B, -50, ConnectionState.Connected);
        reply(B, 0);
        BleSide.scan(screen, C, -90);

        assertEquals("2", screen.configuredCountView.getText().toString());
        assertTrue(BleSide.sent(C).isEmpty());
        // Each configured sensor got six frames: five carrying the 72-byte block as 16 + 16 + 16 +
        // 16 + 8 bytes with the chunk index in the fourth byte, then the clock-sync frame.
        for (String mac : new String[]{A, B}) {
            List<byte[]> frames = BleSide.sent(mac);
            assertEquals(6, frames.size());
            byte[] block = new byte[72];
            for (int i = 0; i < 5; i++) {
                byte[] f = frames.get(i);
                assertEquals(0x0005, BleSide.command(f));
                assertEquals(i < 4 ? 0x11 : 0x09, f[2]);
                assertEquals(i, f[3]);
                System.arraycopy(f, 4, block, i * 16, i < 4 ? 16 : 8);
            }
            // From the entered 1 s and 2 s, the rebuilt block holds 2000 at offset 13 (measuring)
            // and 1000 at offset 16 (advertising); offset 12 is checked as 0.
            assertEquals(0, block[12]);
            assertEquals(2000, BeaconUtils.readInt24(13, block));
            assertEquals(1000, BeaconUtils.readInt24(16, block));
            assertEquals(0x0801, BleSide.command(frames.get(5)));
        }
    }

    @Test
    public void anIntervalOfZeroShowsTheErrorAndNothingIsSent() {
        // Zero is outside the allowed 1 to 16777 seconds, so start is refused before any sensor is
        // contacted.
        screen.measureIntervalInput.setText("0");

        screen.startButton.performClick();

        assertEquals("Measuring interval error: must in range 1~16777 seconds.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The button stays enabled so the value can be corrected and started again.
        assertTrue(screen.startButton.isEnabled());
        assertTrue(BleSide.sent(null).isEmpty());
    }

    @Test
    public void aRejectedBlockOrASilentSensorIsLoggedAndGivenUp() {
        start();
        BleSide.scan(screen, A, -50);
        BleSide.connect(screen, A);
        // Code 1 is logged as a rejection, and the screen is free for the next sensor.
        reply(A, 1);
        assertTrue(log().contains("configure rejected by device."));
        assertFalse(screen.busy);

        BleSide.scan(screen, B, -50);
        BleSide.connect(screen, B);
        // B connects but never replies; sixty simulated seconds outlast the screen's wait, so it
        // logs B as skipped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(log().contains("timeout, device skipped."));
        assertFalse(screen.busy);

        BleSide.scan(screen, A, -50);
        BleSide.connect(screen, A);
        // Code 2 cancels the task itself: stop is disabled and the count stays 0, since no sensor
        // ever accepted.
        reply(A, 2);
        assertTrue(log().contains("Params are invalid, task canceled, please check!"));
        assertFalse(screen.stopButton.isEnabled());
        assertEquals("0", screen.configuredCountView.getText().toString());
    }

    /** Each step replaces its sensor's status line, and the live log comes back after the list. */
    @Test
    public void theLiveLogKeepsOneLinePerStepAndSurvivesTheConfiguredList() {
        BleSide.scan(screen, A, -50);
        // A scan before start already writes a status line, keyed by the mac with its colons
        // removed.
        assertEquals("AABBCCDDEE01 connecting...\r\n", log());
        start();
        BleSide.connect(screen, A);
        reply(A, 0);
        String live = log();

        // Showing the device list twice and then the live log must bring back the same text, both
        // in logBackup and in the view.
        screen.findViewById(R.id.devicesBtn).performClick();
        screen.findViewById(R.id.devicesBtn).performClick();
        screen.findViewById(R.id.liveLogBtn).performClick();
        assertEquals(live, log());
        assertEquals(live, screen.logView.getText().toString());
    }
}
