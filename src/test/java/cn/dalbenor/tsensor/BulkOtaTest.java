package cn.dalbenor.tsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import cn.dalbenor.tsensor.activity.Activity_BulkOTA;
import cn.dalbenor.tsensor.core.MainService;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import no.nordicsemi.android.dfu.internal.ArchiveInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.firmware.FirmwareServer;
import stubs.sensor.TSensor;
import unnamed.BeaconUtils;
import unnamed.FirmwareList;

/**
 * J13: nearby sensors updated to the firmware web service's latest publish. The DFU itself is
 * Nordic's service talking to the sensor's bootloader (the stand-in sensor's Legacy DFU side);
 * the host (Host.idle) runs it as the platform would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BulkOtaTest.RootDir.class, instrumentedPackages = "no.nordicsemi.android.dfu.internal")
public class BulkOtaTest {
    static final String A = "AA:BB:CC:DD:EE:01";
    static final String B = "AA:BB:CC:DD:EE:02";
    static final String C = "AA:BB:CC:DD:EE:03";
    /**
     * An app process runs in "/", this JVM in the project folder: the library names each zip entry
     * by its canonical path from the working folder, so here entry names resolve from "/" as there.
     */
    @Implements(ArchiveInputStream.class)
    public static class RootDir {
        @Implementation
        protected String validateFilename(String filename, String intendedDir) throws IOException {
            return new File("/", filename).getCanonicalPath().substring(1);
        }
    }

    FirmwareServer firmware;
    byte[] pkg;
    List<TSensor> sensors;
    Activity_BulkOTA screen;

    @Before
    public void setUp() throws Exception {
        pkg = FirmwareServer.dfuPackage(5, new byte[40]);
        firmware = new FirmwareServer(3000).publish(3, "v3", "old", new byte[]{3}).publish(5, "v5", "new", pkg);
        System.setProperty("tsensor.firmware.server", firmware.url());
        BleSide.install();
        BeaconUtils.bleManager.nameFilters = new java.util.ArrayList<>();
        BleSide.saveSensor(A);
        BleSide.saveSensor(B);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        sensors = TSensor.parseAll(A + "=21.5/40 " + B + "=22/41");
        for (TSensor sensor : sensors) {
            sensor.fwpid = 3;
        }
    }

    @After
    public void tearDown() {
        Activity_BulkOTA.latestFwpid = Activity_BulkOTA.firmwareFamily;
        Activity_BulkOTA.updatedFwpidMap = new HashMap();
        MainService.firmwarePublishes.clear();
        MainService.publishIds.clear();
        // The app keeps its preferences object in a static, which outlives the test's process.
        BeaconUtils.settingsPrefs = null;
        firmware.close();
        BleSide.reset();
    }

    /** Runs the main thread, and the services the screen starts, until done. */
    static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 100 && !ok; i++) {
            Thread.sleep(50);
            Host.advance(Duration.ofMillis(100));
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    /** Opens the screen, taps the rows of the given sensors, and starts. */
    void open(String... ticked) throws InterruptedException {
        screen = Robolectric.buildActivity(Activity_BulkOTA.class).setup().get();
        await(() -> Activity_BulkOTA.latestFwpid == 5);
        for (int i = 0; i < screen.deviceItems.size(); i++) {
            if (Arrays.asList(ticked).contains(screen.deviceItems.get(i).mac)) {
                screen.deviceList.performItemClick(null, i, i);
            }
        }
        screen.rssiSeekBar.setProgress(80);
        screen.startButton.performClick();
    }

    @Test
    public void tickedOlderSensorsAreUpdatedToTheLatestPublishAndRemembered() throws Exception {
        BleSide.saveSensor(C);
        open(A, B);
        assertEquals("5", screen.statusLabel.getText().toString());
        assertEquals("3 v3 old\n5 v5 new", screen.summaryLabel.getText().toString());

        BleSide.scan(screen, C, -50);
        assertFalse(screen.dfuInProgress);
        for (TSensor sensor : sensors) {
            BleSide.scan(screen, sensor.mac, -50);
            await(() -> Activity_BulkOTA.updatedFwpidMap.containsKey(sensor.mac));
            assertEquals(5, sensor.fwpid);
            // each progress line replaces the one before it
            assertTrue(screen.logBuffer.contains(sensor.mac.replace(":", "") + " Updating firmware: 100%"));
        }

        String stored = BeaconUtils.settingsPrefs.getString("FWPID_OF_UPDATED_DEVICES", "");
        assertTrue(stored, stored.contains(A + "=5") && stored.contains(B + "=5") && !stored.contains(C));
        assertEquals("2", screen.updatedCountView.getText().toString());

        // After the update the sensors answer 0x0007 with id 5; the service fetches the publish info for it.
        MainService service = Robolectric.buildService(MainService.class).create().get();
        for (TSensor sensor : sensors) {
            service.onBeaconData(sensor.mac, sensor.answer(new byte[]{0x00, 0x07}).get(0), null);
            assertEquals(5, MainService.publishIds.get(sensor.mac));
        }
        await(() -> MainService.firmwarePublishes.get(A) != null);
        assertEquals(5, ((FirmwareList) MainService.firmwarePublishes.get(A)).getLatestCode());
    }

    @Test
    public void aSensorAlreadyOnTheLatestIdIsSkipped() throws Exception {
        BeaconUtils.settingsPrefs.edit().putString("FWPID_OF_UPDATED_DEVICES", A + "=5;").commit();
        open(A, B);

        BleSide.scan(screen, A, -50);
        Host.advance(Duration.ofSeconds(2));
        assertFalse(screen.dfuInProgress);

        // The updated list, shown twice and while B's update ends, keeps the log behind it.
        screen.mapRadio.performClick();
        screen.mapRadio.performClick();
        BleSide.scan(screen, B, -50);
        await(() -> Activity_BulkOTA.updatedFwpidMap.containsKey(B));
        assertEquals(3, sensors.get(0).fwpid);
        assertEquals(5, sensors.get(1).fwpid);
        screen.logRadio.performClick();
        String log = screen.logView.getText().toString();
        assertTrue(log, log.contains("Start updating all nearby devices' firmware...") && log.contains("Updating firmware: 100%"));
    }
}
