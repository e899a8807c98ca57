/*
 * Drives the main screen under Robolectric, starting each test from Host.newProcess with
 * permissions granted, Bluetooth on and two saved sensors. Host.endWithoutTerminate runs after
 * each test so the next one gets a fresh database and application. The tests check the tabs, pager
 * and sensor list, and that a row click opens Activity_Setting for a saved MAC. They check that
 * MainService appears only once simulated time has passed and that a recycled row hides values
 * that aren't its own. They check the update offer against a local UpdateServer, the About link
 * and exit dialog, and that recreating the screen cancels its timers while still reaching the
 * crash handler that was installed before it.
 */
package cn.dalbenor.tsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import stubs.update.UpdateServer;
import cn.dalbenor.tsensor.activity.Activity_About;
import cn.dalbenor.tsensor.activity.Activity_Main;
import cn.dalbenor.tsensor.activity.Activity_Setting;
import cn.dalbenor.tsensor.core.MainService;
import unnamed.BeaconCache;
import unnamed.SensorListAdapter;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.Reading;

/** J2, J3: the main screen, its sensor list tab, and what it starts. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        // Robolectric keeps statics between tests, so the app's static state is cleared first;
        // permissions and Bluetooth follow so the launch sees them.
        Host.newProcess();
        Host.grantAndEnableBluetooth();
        // Both records are counted by the size-2 list assertion and bound as rows 0 and 1 in the
        // recycling test.
        for (String[] s : new String[][]{{"AA:BB:CC:DD:EE:01", "Cellar"}, {"AA:BB:CC:DD:EE:02", "Attic"}}) {
            DeviceRecord r = new DeviceRecord();
            r.mac = s[0];
            r.name = s[1];
            DeviceRegistry.save(r);
        }
    }

    @After
    public void tearDown() {
        // Clearing the application keeps Robolectric from calling onTerminate, and closing the
        // shared database makes the next test open its own.
        Host.endWithoutTerminate();
    }

    @Test
    public void mainScreenListsSensorsOpensSettingsAndStartsService() {
        Activity_Main main = Host.launchMain().get();
        // Runs the work the launch posted on the main thread and builds any service the screen
        // asked to start.
        Host.idle();
        TabLayout tabs = main.findViewById(R.id.tl_main);
        assertEquals(2, tabs.getTabCount());
        ViewPager pager = main.findViewById(R.id.vp_main);
        assertEquals(2, pager.getAdapter().getCount());

        ListView list = main.findViewById(R.id.lv_sensors);
        assertEquals(2, list.getAdapter().getCount());
        // The click goes through the list's item listener; the activity it starts is captured by
        // the shadow rather than launched.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Setting.class.getName(), opened.getComponent().getClassName());
        // The "mac" extra must name a saved record, so find returns one of the two records saved
        // in setUp.
        assertNotNull(DeviceRegistry.find(opened.getStringExtra("mac")));

        // The service starts 10 s after the main screen.
        assertEquals(null, MainService.instance);
        // Eleven seconds lands past the 10 s delay; advance then idles, which builds MainService
        // from its queued intent because instance is still null.
        Host.advance(Duration.ofSeconds(11));
        assertNotNull(MainService.instance);
    }

    /** A recycled row shows no value of the sensor it showed before, nor of a stale reading. */
    @Test
    public void recycledRowShowsNoValueOfTheSensorBefore() {
        // No Host.idle here; setup alone leaves the adapter holding the two saved sensors.
        ListView list = Host.launchMain().get().findViewById(R.id.lv_sensors);
        SensorListAdapter adapter = (SensorListAdapter) list.getAdapter();
        Reading reading = new Reading();
        reading.mac = adapter.devices.get(0).mac;
        reading.timestamp = new Date();
        reading.temperature = 21.5F;
        reading.battery = 90;
        reading.rssi = -60;
        // A fresh timestamp makes this a current reading for row 0's sensor.
        BeaconCache.store(reading, false);
        View row = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.sensor_value1).getVisibility());
        // Row 0's view is rebound to position 1, whose sensor has no reading, so every value it
        // showed must be hidden.
        adapter.getView(1, row, list);
        for (int id : new int[]{R.id.sensor_value1, R.id.sensor_battery, R.id.sensor_rssi}) {
            assertNotEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }
        // Moves the timestamp back 2 × 3,600,000 ms, which is two hours, so rebinding row 0 must
        // treat the reading as stale and hide its value.
        reading.timestamp = new Date(reading.timestamp.getTime() - 2 * 3600000L);
        adapter.getView(0, row, list);
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.sensor_value1).getVisibility());
    }

    /** The update server's version against the installed one; an offer is a dialog on the main screen. */
    private static AlertDialog updateOffer(boolean newer) throws Exception {
        // The server answers with installed + 1 or installed − 1, so the outcome depends only on
        // the direction of the comparison.
        int installed = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode;
        // The server closes when the block ends, and the finally clears the property so no later
        // test checks against a closed server.
        try (UpdateServer server = new UpdateServer(newer ? installed + 1 : installed - 1, "2.0")) {
            System.setProperty("tsensor.update.url", server.versionUrl());
            Host.launchMain();
            // The check gets 1.5 s of real time, with the main clock kept in step, so its result
            // can post the dialog.
            Host.runFor(1500);
            // Returns null when no dialog was shown, which is what the older-version case asserts.
            return (AlertDialog) ShadowDialog.getLatestDialog();
        } finally {
            System.clearProperty("tsensor.update.url");
        }
    }

    @Test
    public void updateCheckOffersANewerVersion() throws Exception {
        assertTrue(updateOffer(true).isShowing());
    }

    @Test
    public void updateCheckIgnoresAnOlderVersion() throws Exception {
        assertEquals(null, updateOffer(false));
    }

    @Test
    public void headerLinksAndExitDialog() {
        Activity_Main main = Host.launchMain().get();
        // The About header is clicked directly; the intent it starts is read back from the shadow
        // without opening the screen.
        main.findViewById(R.id.ll_about).performClick();
        assertEquals(Activity_About.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Back doesn't finish the screen; it shows a confirmation dialog whose message is checked
        // below.
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(main.getString(R.string.str_exit_message),
                ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * A main screen recreated (as on a rotation) leaves none of the old one's timers running, and
     * a crash still reaches the handler that was in place before the app's.
     */
    @Test
    public void recreatedMainScreenCancelsTheOldTimersAndKeepsTheCrashHandlerChain() {
        // Collects what the handler that was in place before the launch receives.
        List<Throwable> handed = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before launching so that any handler the app sets during launch finds this one
        // as the one before it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handed.add(error));
        try {
            ActivityController<Activity_Main> controller = Host.launchMain();
            Activity_Main old = controller.get();
            // The old instance is destroyed and a new one created, as on a rotation.
            controller.recreate();
            for (Timer timer : new Timer[]{old.timer, old.timerUpload}) {
                // java.util.Timer throws IllegalStateException on schedule once it has been
                // cancelled, so each throw proves the old screen cancelled that timer.
                assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                    }
                }, 0));
            }
            RuntimeException crash = new RuntimeException("crash");
            // Hands the crash to whatever default handler is set now; it must reach the recording
            // handler exactly once.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), handed);
        } finally {
            // Restores the JVM-wide handler so later tests don't inherit the recording one.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
