package cn.dalbenor.tsensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import cn.dalbenor.lib.bluetooth.dfu.DfuService;
import cn.dalbenor.tsensor.activity.Activity_BulkOTA;
import cn.dalbenor.tsensor.core.MainService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.internal.ArchiveInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.firmware.FirmwareServer;
import stubs.sensor.TSensor;
import unnamed.BeaconUtils;
import unnamed.DeviceProgress;

/**
 * J13: nearby sensors updated to the firmware web service's latest publish. The DFU itself is
 * Nordic's service talking to the sensor's bootloader (the stand-in sensor's Legacy DFU side);
 * Robolectric records its start, and the test runs it as the platform would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BulkOtaTest.RootDir.class, instrumentedPackages = "no.nordicsemi.android.dfu.internal")
public class BulkOtaTest {
    static final String A = "AA:BB:CC:DD:EE:01";
    static final String B = "AA:BB:CC:DD:EE:02";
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
    Application app;

    @Before
    public void setUp() throws Exception {
        pkg = FirmwareServer.dfuPackage(5, new byte[40]);
        firmware = new FirmwareServer(3000).publish(3, "v3", "old", new byte[]{3}).publish(5, "v5", "new", pkg);
        System.setProperty("tsensor.firmware.server", firmware.url());
        app = RuntimeEnvironment.getApplication();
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
        Activity_BulkOTA.retryInterval = Activity_BulkOTA.defaultRetryInterval;
        Activity_BulkOTA.updatedFwpidMap = new HashMap();
        MainService.beaconCache.clear();
        MainService.publishIds.clear();
        // The app keeps its preferences object in a static, which outlives the test's process.
        BeaconUtils.settingsPrefs = null;
        firmware.close();
        BleSide.reset();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 100 && !ok; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    void open() throws InterruptedException {
        screen = Robolectric.buildActivity(Activity_BulkOTA.class).setup().get();
        await(() -> Activity_BulkOTA.retryInterval == 5);
        screen.selectAllButton.performClick();
        screen.rssiSeekBar.setProgress(80);
        screen.startButton.performClick();
    }

    /** The service start the library's initiator asked for, once the package is downloaded. */
    Intent dfuStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            started[0] = shadowOf(app).getNextStartedService();
            return started[0] != null;
        });
        return started[0];
    }

    /** As the platform runs an IntentService: onStartCommand hands the intent to its worker thread. */
    void runDfu(Intent dfu) {
        Robolectric.buildService(DfuService.class, dfu).create().get().onStartCommand(dfu, 0, 1);
    }

    @Test
    public void olderSensorsAreUpdatedToTheLatestPublishAndRemembered() throws Exception {
        open();
        assertEquals("5", screen.statusLabel.getText().toString());
        assertEquals("3 v3 old\n5 v5 new", screen.summaryLabel.getText().toString());

        for (TSensor sensor : sensors) {
            String mac = sensor.mac;
            BleSide.scan(screen, mac, -50);
            Intent dfu = dfuStarted();
            assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
            assertEquals(mac, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
            assertEquals("DfuTarg", dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_NAME));
            assertArrayEquals(pkg, Files.readAllBytes(new File(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)).toPath()));

            runDfu(dfu);
            await(() -> Activity_BulkOTA.updatedFwpidMap.containsKey(mac));
            // each progress line replaces the one before it
            assertTrue(screen.logBuffer.contains(mac.replace(":", "") + " Updating firmware: 100%"));
        }

        String stored = BeaconUtils.settingsPrefs.getString("FWPID_OF_UPDATED_DEVICES", "");
        assertTrue(stored, stored.contains(A + "=5") && stored.contains(B + "=5"));
        assertEquals("2", screen.updatedCountView.getText().toString());

        // After the update the sensors answer 0x0007 with id 5; the service fetches the publish info for it.
        MainService service = Robolectric.buildService(MainService.class).create().get();
        for (TSensor sensor : sensors) {
            service.onBeaconData(sensor.mac, sensor.answer(new byte[]{0x00, 0x07}).get(0), null);
            assertEquals(5, MainService.publishIds.get(sensor.mac));
        }
        await(() -> MainService.beaconCache.get(A) != null);
        assertEquals(5, ((DeviceProgress) MainService.beaconCache.get(A)).getLatestCode());
    }

    @Test
    public void aSensorAlreadyOnTheLatestIdIsSkipped() throws Exception {
        BeaconUtils.settingsPrefs.edit().putString("FWPID_OF_UPDATED_DEVICES", A + "=5;").commit();
        open();

        BleSide.scan(screen, A, -50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(screen.dfuInProgress);

        BleSide.scan(screen, B, -50);
        assertEquals(B, dfuStarted().getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
    }
}
