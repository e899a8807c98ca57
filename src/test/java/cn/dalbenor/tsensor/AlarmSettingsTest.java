/*
 * Robolectric tests of the alarm-limit, correction and common-setting screens for one saved
 * sensor. Each test starts from a record with a temperature alarm of 0 to 30 °C and humidity
 * limits of 20 to 80 %RH. It drives the screens through clicks, typed text and touch events. It
 * then checks the stored dbt_tsensors row, the shown text and the event bus, where a recorder
 * keeps each event.
 */
package cn.dalbenor.tsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import cn.dalbenor.tsensor.activity.Activity_AlarmSetting;
import cn.dalbenor.tsensor.activity.Activity_CommonAlarmSetting;
import cn.dalbenor.tsensor.activity.Activity_CommonSetting;
import cn.dalbenor.tsensor.activity.Activity_SetAlarmValue;
import cn.dalbenor.tsensor.activity.Activity_SetCorrectionValue;
import unnamed.AlertType;
import unnamed.AppSettings2;
import unnamed.BeaconEventListener;
import unnamed.BeaconUtils;
import unnamed.CorrectionType;
import unnamed.DatabaseHelper;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.EventBus;
import unnamed.PreferenceStore;
import unnamed.SetValueType;

/** J9: alarm limits and corrections of one sensor, the common alarm settings and the °C/°F choice. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private final List<String> events = new ArrayList<>();
    /**
     * Each event is kept as its code and MAC joined by a space, such as "4 AA:BB:CC:DD:EE:01"; an
     * event without a MAC reads "3 null".
     */
    private final BeaconEventListener recorder = (code, mac) -> events.add(code + " " + mac);

    @Before
    public void setUp() {
        DeviceRecord r = new DeviceRecord();
        r.mac = MAC;
        r.name = "Cellar";
        r.temperatureAlarmEnabled = true;
        r.temperatureAlarmMin = 0f;
        r.temperatureAlarmMax = 30f;
        r.humidityAlarmMin = 20f;
        r.humidityAlarmMax = 80f;
        // Saved before each test, so every test reads the same limits from the database.
        DeviceRegistry.save(r);
        EventBus.register(recorder);
    }

    @After
    public void tearDown() {
        // Clearing all listeners also removes the recorder, so no test sees another test's events.
        EventBus.listeners.clear();
        // A new process opens the database and preference files again; the statics would keep this test's ones.
        DatabaseHelper.database = null;
        PreferenceStore.temperaturePrefs = null;
        BeaconUtils.settingsPrefs = null;
        Host.endWithoutTerminate();
    }

    /**
     * Reads one float column of this sensor's row, relying on the row saved in setUp. The column
     * name is joined into the SQL text, so only the literal names used in these tests go there.
     */
    private static float stored(String column) {
        try (Cursor c = DatabaseHelper.getDatabase().rawQuery(
                "select " + column + " from dbt_tsensors where device_mac = ?", new String[]{MAC})) {
            c.moveToFirst();
            return c.getFloat(0);
        }
    }

    private static Intent alarmValueIntent(AlertType type, SetValueType which) {
        return new Intent(RuntimeEnvironment.getApplication(), Activity_SetAlarmValue.class)
                .putExtra("mac", MAC).putExtra("alert_type", type).putExtra("type_set_value", which);
    }

    /**
     * Opens the value screen, types the text and confirms. The looper is idled so that the work
     * the confirm posts has run before the caller checks anything.
     */
    private static Activity_SetAlarmValue typeAlarmValue(Intent intent, String text) {
        Activity_SetAlarmValue screen = Robolectric.buildActivity(Activity_SetAlarmValue.class, intent).setup().get();
        // Robolectric reports the focused view only as told; on a device the field focused in onCreate is.
        shadowOf(screen).setCurrentFocus(screen.valueInput);
        screen.valueInput.setText(text);
        screen.findViewById(R.id.button_confirm_setAlarmValues).performClick();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void limitTypedOnTheValueScreenIsSavedAndUnitChoiceSurvivesRestart() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Activity_AlarmSetting.class)
                .putExtra("mac", MAC).putExtra("alert_type", AlertType.ALERT_TYPE_TEMPERATURE);
        ActivityController<Activity_AlarmSetting> alarm = Robolectric.buildActivity(Activity_AlarmSetting.class, open).setup();
        // The stored maximum of 30 is shown with two decimals and the unit.
        assertEquals("30.00 °C", alarm.get().maxValueText.getText().toString());

        alarm.get().maxRow.performClick();
        Intent next = shadowOf(alarm.get()).getNextStartedActivity();
        assertEquals(SetValueType.SET_MAX, next.getSerializableExtra("type_set_value"));
        // Cleared here so that the later event check only sees what the save on the value screen
        // sent.
        events.clear();
        Activity_SetAlarmValue value = typeAlarmValue(next, "25.5");

        assertTrue(value.isFinishing());
        assertEquals(25.5f, stored("temperature_alarm_max"), 0.001f);
        assertTrue(events.contains("4 " + MAC));
        // Pausing and resuming the alarm screen must show the new limit, as on return from the
        // value screen.
        alarm.pause().resume();
        assertEquals("25.50 °C", alarm.get().maxValueText.getText().toString());

        Activity_CommonSetting common = Robolectric.buildActivity(Activity_CommonSetting.class).setup().get();
        // This view opens the unit choice as a list dialog, and item 1 is °F, as the next assert
        // checks.
        common.findViewById(R.id.deviceSortingOrder).performClick();
        ListView units = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        units.performItemClick(units.getAdapter().getView(1, null, units), 1, 1);
        assertEquals("°F", common.temperatureUnitView.getText().toString());

        // Dropping the cached preferences and setting useCelsius to the opposite value means the
        // false read back can only come from the stored choice, as after a restart.
        PreferenceStore.temperaturePrefs = null;
        AppSettings2.useCelsius = true;
        AppSettings2.loadSettings(RuntimeEnvironment.getApplication());
        assertFalse(AppSettings2.useCelsius);
    }

    @Test
    public void fahrenheitInputIsStoredInCelsius() {
        AppSettings2.useCelsius = false;
        // -40 °F is the sensor's lowest limit and must come back as exactly -40 °C.
        typeAlarmValue(alarmValueIntent(AlertType.ALERT_TYPE_TEMPERATURE, SetValueType.SET_MIN), "-40");
        // (-40 - 32) × 5 / 9 = -72 × 5 / 9 = -40, so a tolerance of 0 allows no rounding in the
        // conversion.
        assertEquals(-40f, stored("temperature_alarm_min"), 0f);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_SetCorrectionValue.class)
                .putExtra("mac", MAC).putExtra("correction_type", CorrectionType.TEMPERATURE_CORRECTION);
        Activity_SetCorrectionValue screen = Robolectric.buildActivity(Activity_SetCorrectionValue.class, intent).setup().get();
        shadowOf(screen).setCurrentFocus(screen.valueInput);
        screen.valueInput.setText("-3.6");
        // A valid number enables confirm; the humidity test shows that empty text disables it.
        assertTrue(screen.confirmButton.isEnabled());
        screen.confirmButton.performClick();
        // A correction is a difference, so only the scale applies, with no 32 offset: -3.6 × 5 / 9
        // = -2 °C.
        assertEquals(-2f, stored("temperature_correction"), 0f);
    }

    @Test
    public void minimumAboveTheMaximumIsRejected() {
        // 85 is above the stored humidity maximum of 80, so the minimum is refused. The screen
        // stays open with a dialog, and the stored minimum keeps its 20.
        Activity_SetAlarmValue screen = typeAlarmValue(alarmValueIntent(AlertType.ALERT_TYPE_HUMIDITY, SetValueType.SET_MIN), "85");
        assertFalse(screen.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(20f, stored("humidity_alarm_min"), 0f);

        screen.valueInput.setText("");
        assertFalse(screen.confirmButton.isEnabled());
    }

    @Test
    public void draggingTheBarSavesTheLimits() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Activity_AlarmSetting.class)
                .putExtra("mac", MAC).putExtra("alert_type", AlertType.ALERT_TYPE_HUMIDITY);
        Activity_AlarmSetting alarm = Robolectric.buildActivity(Activity_AlarmSetting.class, open).setup().get();
        float end = alarm.rangeSeekBar.getWidth();
        long t = SystemClock.uptimeMillis();
        // The down point at 80% of the width matches the stored maximum of 80, so the drag moves
        // that thumb. The release at the bar's end gives 100, as the asserts expect.
        alarm.rangeSeekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, end * 0.8f, 20, 0));
        alarm.rangeSeekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, end, 20, 0));
        // Idling runs whatever the release posted before the text and database are read.
        ShadowLooper.idleMainLooper();

        assertEquals("100.00 %RH", alarm.maxValueText.getText().toString());
        assertEquals(100f, stored("humidity_alarm_max"), 0f);
        assertEquals(20f, stored("humidity_alarm_min"), 0f);
        assertTrue(events.contains("4 " + MAC));
    }

    @Test
    public void commonAlarmLengthIsStoredAndSummarised() {
        Activity_CommonAlarmSetting screen = Robolectric.buildActivity(Activity_CommonAlarmSetting.class).setup().get();
        // One click toggles vibration; the asserts below expect it to be off afterwards.
        screen.vibrateSwitch.performClick();
        screen.delay30Radio.performClick();
        ShadowLooper.idleMainLooper();
        // The common-alarm change is announced with code 3 and no MAC.
        assertTrue(events.contains("3 null"));

        // Dropping the cached settings preferences makes loadSettings read the stored file again.
        BeaconUtils.settingsPrefs = null;
        AppSettings2.loadSettings(RuntimeEnvironment.getApplication());
        assertEquals(30, AppSettings2.alarmTimeLength);
        assertFalse(AppSettings2.alarmVibrateEnabled);
        Activity_CommonSetting common = Robolectric.buildActivity(Activity_CommonSetting.class).setup().get();
        // The summary joins the alarm mode and the length chosen above.
        assertEquals("Sound | 30 min", ((TextView) common.findViewById(R.id.commonAlarmSummary)).getText().toString());
    }
}
