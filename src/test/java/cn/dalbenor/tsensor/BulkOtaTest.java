package cn.dalbenor.tsensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.dalbenor.lib.bluetooth.dfu.DfuService;
import cn.dalbenor.tsensor.activity.Activity_BulkOTA;
import cn.dalbenor.tsensor.core.MainService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.firmware.FirmwareServer;
import unnamed.BeaconUtils;
import unnamed.DeviceProgress;

/**
 * J13: nearby sensors updated to the firmware web service's latest publish. The DFU itself is
 * Nordic's service talking to the bootloader; here it is started as Robolectric records it, and
 * its progress comes as the library's broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class BulkOtaTest {
    static final String A = "AA:BB:CC:DD:EE:01";
    static final String B = "AA:BB:CC:DD:EE:02";
    static final byte[] PACKAGE = {'P', 'K', 5};

    FirmwareServer firmware;
    Activity_BulkOTA screen;
    Application app;

    @Before
    public void setUp() throws Exception {
        firmware = new FirmwareServer(3000).publish(3, "v3", "old", new byte[]{3}).publish(5, "v5", "new", PACKAGE);
        System.setProperty("tsensor.firmware.server", firmware.url());
        app = RuntimeEnvironment.getApplication();
        BleSide.install();
        BeaconUtils.bleManager.nameFilters = new java.util.ArrayList<>();
        BleSide.saveSensor(A);
        BleSide.saveSensor(B);
    }

    @After
    public void tearDown() {
        Activity_BulkOTA.retryInterval = Activity_BulkOTA.defaultRetryInterval;
        Activity_BulkOTA.updatedFwpidMap = new HashMap();
        MainService.beaconCache.clear();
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

    void progress(String mac, int percent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, mac).putExtra(DfuBaseService.EXTRA_DATA, percent));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void olderSensorsAreUpdatedToTheLatestPublishAndRemembered() throws Exception {
        open();
        assertEquals("5", screen.statusLabel.getText().toString());
        assertEquals("3 v3 old\n5 v5 new", screen.summaryLabel.getText().toString());

        for (String mac : new String[]{A, B}) {
            BleSide.scan(screen, mac, -50);
            Intent dfu = dfuStarted();
            assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
            assertEquals(mac, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
            assertEquals("DfuTarg", dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_NAME));
            assertArrayEquals(PACKAGE, Files.readAllBytes(new File(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)).toPath()));

            progress(mac, 50);
            assertTrue(screen.logBuffer.contains(mac.replace(":", "") + " Updating firmware: 50%"));
            progress(mac, DfuBaseService.PROGRESS_COMPLETED);
        }

        String stored = BeaconUtils.settingsPrefs.getString("FWPID_OF_UPDATED_DEVICES", "");
        assertTrue(stored, stored.contains(A + "=5") && stored.contains(B + "=5"));
        assertEquals("2", screen.updatedCountView.getText().toString());

        // After the update the sensor reports id 5; the service fetches the publish info for it.
        MainService service = Robolectric.buildService(MainService.class).create().get();
        service.onBeaconData(A, new byte[]{0x00, 0x08, 0x05, 0x00, 0, 0, 0, 5}, null);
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
