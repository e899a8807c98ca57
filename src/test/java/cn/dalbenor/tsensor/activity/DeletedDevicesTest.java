/*
 * Covers the deleted-sensors list and its recover screen. save writes a DeviceRecord with a chosen
 * deleted flag through DeviceRegistry. The test saves one live and two deleted sensors and filters
 * the list by a piece of a name. It opens the recover screen for the match through its "mac" extra
 * and checks that Cancel and the dialog's negative button change nothing, while the positive
 * button recovers the sensor. After recovery, clearing the search and resuming the list leaves
 * only the other deleted sensor.
 */
package cn.dalbenor.tsensor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.dalbenor.tsensor.Host;
import cn.dalbenor.tsensor.R;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;

/** J15: the deleted sensors listed, searched, recovered. */
@RunWith(RobolectricTestRunner.class)
public class DeletedDevicesTest {
    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        Host.endWithoutTerminate();
    }

    static void save(String mac, String name, boolean deleted) {
        DeviceRecord r = new DeviceRecord();
        r.mac = mac;
        r.name = name;
        r.deleted = deleted;
        DeviceRegistry.save(r);
    }

    /**
     * Each call builds a fresh activity from the same intent, so a screen that has finished can be
     * replaced by a new one.
     */
    static Activity_DeletedDevicesRecover recoverScreen(Intent fromList) {
        return Robolectric.buildActivity(Activity_DeletedDevicesRecover.class, fromList).setup().get();
    }

    @Test
    public void deletedSensorsAreListedSearchedAndRecovered() {
        save("AA:BB:CC:DD:EE:01", "Cellar", false);
        save("AA:BB:CC:DD:EE:02", "Attic", true);
        save("AA:BB:CC:DD:EE:03", "Garage", true);
        ActivityController<Activity_DeletedDevices> list = Robolectric.buildActivity(Activity_DeletedDevices.class).setup();
        ListView view = list.get().findViewById(R.id.tsensorList);
        // The list shows 2 rows, Attic and Garage, out of the 3 saved.
        assertEquals(2, view.getAdapter().getCount());

        // The lower-case "gar" still matches "Garage", leaving one row.
        list.get().searchInput.setText("gar");
        assertEquals(1, view.getAdapter().getCount());
        shadowOf(view).performItemClick(0);
        // The intent is only recorded by Robolectric, so the test starts the recover screen itself
        // from it.
        Intent open = shadowOf(list.get()).getNextStartedActivity();
        assertEquals("AA:BB:CC:DD:EE:03", open.getStringExtra("mac"));

        // Cancel, and the dialog's cancel, change nothing.
        Activity_DeletedDevicesRecover recover = recoverScreen(open);
        recover.findViewById(R.id.cancelButton).performClick();
        // Cancel finishes the screen without asking anything.
        assertTrue(recover.isFinishing());
        recover = recoverScreen(open);
        recover.findViewById(R.id.okButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the dialog's negative button the screen stays open, and getAll still holds only
        // Cellar.
        assertFalse(recover.isFinishing());
        assertEquals(1, DeviceRegistry.getAll().size());

        recover.findViewById(R.id.okButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recover.isFinishing());
        // The registry is reloaded before the check, so the recovered sensor must be there after
        // load() and not only in memory.
        DeviceRegistry.load();
        assertTrue(DeviceRegistry.getAll().containsKey("AA:BB:CC:DD:EE:03"));

        list.get().searchInput.setText("");
        // Pausing and resuming refreshes the list, which now holds only Attic, the one sensor
        // still deleted.
        list.pause().resume();
        assertEquals(1, view.getAdapter().getCount());
        assertEquals("AA:BB:CC:DD:EE:02", ((DeviceRecord) view.getAdapter().getItem(0)).mac);
    }
}
