/*
 * Exercises the trend graph fragment, its options screen and the per-sensor readings tables. Tests
 * save sensors with DeviceRegistry, insert readings with TsDataTable and choose sensors with
 * AppSettings2, then host TrendChartFragment in a bare activity and click its buttons. Loading
 * runs off the main thread while a loading layout is visible, so clickAndWait polls and idles the
 * looper until it hides. Live updates arrive as a reading in BeaconCache plus an EventBus post,
 * and tearDown drops every static store (bus listeners, cache, database, preference handles) so
 * each test starts as a fresh process would.
 */
package cn.dalbenor.tsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.data.LineData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import cn.dalbenor.tsensor.activity.Activity_GraphOption;
import unnamed.AppSettings2;
import unnamed.BeaconCache;
import unnamed.BeaconUtils;
import unnamed.DatabaseHelper;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.EventBus;
import unnamed.PreferenceStore;
import unnamed.Reading;
import unnamed.TrendChartFragment;
import unnamed.TsDataTable;

/** J10: the graph tab, its options screen and the readings tables it draws from. */
@RunWith(RobolectricTestRunner.class)
public class GraphTest {
    private static final String CELLAR = "AA:BB:CC:00:00:01";
    private static final String ATTIC = "AA:BB:CC:00:00:02";

    @After
    public void tearDown() {
        // A device starts each run in a new process: nothing static is left from the one before.
        EventBus.listeners.clear();
        BeaconCache.readings.clear();
        DatabaseHelper.getDatabase().close();
        DatabaseHelper.database = null;
        BeaconUtils.settingsPrefs = null;
        BeaconUtils.deviceCachePrefs = null;
        BeaconUtils.appPrefs = null;
        PreferenceStore.temperaturePrefs = null;
        PreferenceStore.preferences = null;
        Host.endWithoutTerminate();
    }

    private static void save(String mac, String name) {
        DeviceRecord record = new DeviceRecord();
        record.mac = mac;
        record.name = name;
        DeviceRegistry.save(record);
    }

    private static Reading reading(String mac, Date time, float temperature) {
        Reading r = new Reading();
        r.mac = mac;
        r.timestamp = time;
        r.temperature = temperature;
        // Pressure and altitude get -9999, the value the migration test expects for an altitude
        // that does not parse; only the time and temperature vary between readings.
        r.airPressure = -9999f;
        r.altitude = -9999f;
        r.humidity = 50f;
        return r;
    }

    private static Date today(int hour, int minute) {
        // Built from the start of today, so the reading falls inside the range the Today button
        // loads.
        Calendar c = BeaconUtils.startOfDay(Calendar.getInstance());
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTime();
    }

    private static TrendChartFragment showGraph() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TrendChartFragment fragment = new TrendChartFragment();
        // commitNow attaches the fragment at once, so its rootView and chart exist when this
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Clicks a button of the graph and waits for its thread and the UI work it posts. */
    private static void clickAndWait(TrendChartFragment fragment, int id) throws InterruptedException {
        fragment.rootView.findViewById(id).performClick();
        // Polls at most 500 times at 10 ms, about five real seconds; each idle runs UI work the
        // loading thread posted. If loading still shows after that, the loop simply ends and the
        // following asserts fail.
        for (int i = 0; i < 500 && fragment.loadingLayout.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ArrayList<Float> ys(TrendChartFragment fragment, int set) {
        ArrayList<Float> ys = new ArrayList<>();
        // The y values of one line, in the order its entries were added.
        fragment.chart.getLineData().dataSets.get(set).entries.forEach(e -> ys.add(e.y));
        return ys;
    }

    @Test
    public void todayShowsOneLinePerChosenSensorAndGrowsWithNewReadings() throws Exception {
        save(CELLAR, "Cellar");
        save(ATTIC, "Attic");
        TsDataTable.insertRecord(reading(CELLAR, today(0, 1), 20.5f));
        TsDataTable.insertRecord(reading(CELLAR, today(0, 2), 21f));
        TsDataTable.insertRecord(reading(ATTIC, today(0, 1), 18f));
        // The saved order sets the order of the lines: Cellar first, Attic second.
        AppSettings2.saveDeviceMacs(new ArrayList<>(Arrays.asList(CELLAR, ATTIC)));
        TrendChartFragment fragment = showGraph();

        clickAndWait(fragment, R.id.selectToday);

        LineData data = fragment.chart.getLineData();
        // One line per chosen sensor, labelled with the saved name rather than the mac.
        assertEquals(2, data.dataSets.size());
        assertEquals("Cellar", data.dataSets.get(0).label);
        assertEquals("Attic", data.dataSets.get(1).label);
        assertEquals(Arrays.asList(20.5f, 21f), ys(fragment, 0));
        assertEquals(Arrays.asList(18f), ys(fragment, 1));
        assertEquals("(°C)", ((TextView) fragment.rootView.findViewById(R.id.mim01)).getText().toString());
        assertEquals("Temperature (" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ")",
                ((TextView) fragment.rootView.findViewById(R.id.mim02)).getText().toString());

        // The service keeps the latest reading and posts event 1.
        BeaconCache.readings.put(CELLAR, reading(CELLAR, new Date(), 22f));
        // Event 1 with Cellar's mac appends the cached 22 °C reading to Cellar's line only;
        // Attic's line keeps its one reading.
        EventBus.post(1, CELLAR);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(20.5f, 21f, 22f), ys(fragment, 0));
        assertEquals(1, ys(fragment, 1).size());
    }

    @Test
    public void latestFindsTheMostRecentDayWithReadings() throws Exception {
        save(CELLAR, "Cellar");
        AppSettings2.saveDeviceMacs(new ArrayList<>(Arrays.asList(CELLAR)));
        TrendChartFragment fragment = showGraph();

        clickAndWait(fragment, R.id.loadMostRecentValues);
        // With no readings at all, Latest answers with an alert dialog instead of a graph.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        Calendar threeDaysAgo = BeaconUtils.startOfDay(Calendar.getInstance());
        threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);
        Calendar fiveDaysAgo = (Calendar) threeDaysAgo.clone();
        fiveDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        // Readings at 00:01 three and five days ago: Latest picks the more recent day, so
        // selectedDate is that day's midnight and the line holds only 19.
        TsDataTable.insertRecord(reading(CELLAR, new Date(threeDaysAgo.getTimeInMillis() + 60000), 19f));
        TsDataTable.insertRecord(reading(CELLAR, new Date(fiveDaysAgo.getTimeInMillis() + 60000), 17f));

        clickAndWait(fragment, R.id.loadMostRecentValues);

        assertEquals(threeDaysAgo.getTimeInMillis(), fragment.selectedDate.getTimeInMillis());
        assertEquals(Arrays.asList(19f), ys(fragment, 0));
    }

    @Test
    public void aDayRunsFromMidnightToItsLastMillisecond() {
        Calendar day = BeaconUtils.startOfDay(Calendar.getInstance());
        long midnight = day.getTimeInMillis();
        // The first reading of a sensor creates its table and is kept.
        TsDataTable.insertRecord(reading(CELLAR, new Date(midnight - 1), 1f));
        TsDataTable.insertRecord(reading(CELLAR, new Date(midnight), 2f));
        TsDataTable.insertRecord(reading(CELLAR, BeaconUtils.endOfDay(day).getTime(), 3f));
        TsDataTable.insertRecord(reading(CELLAR, new Date(BeaconUtils.endOfDay(day).getTimeInMillis() + 1), 4f));

        Date from = BeaconUtils.startOfDay(day).getTime();
        Date to = BeaconUtils.endOfDay(day).getTime();
        // Both bounds are inclusive: the readings at midnight and at endOfDay count, those one
        // millisecond either side do not, giving 2 of 4.
        assertEquals(2L, BeaconCache.countReadings(CELLAR, from, to));
        ArrayList<Reading> readings = TsDataTable.queryRange(CELLAR, from, to);
        // Rows come back in time order, 2 before 3.
        assertEquals(2f, readings.get(0).temperature, 0f);
        assertEquals(3f, readings.get(1).temperature, 0f);
        // A range from the epoch to three days ahead takes in all four readings.
        assertEquals(4L, BeaconCache.countReadings(CELLAR, new Date(0), new Date(midnight + 3 * 86400000L)));
    }

    @Test
    public void optionsSaveTheSensorsAndAHumidityGraphThatSurvivesARestart() {
        save(CELLAR, "Cellar");
        save(ATTIC, "Attic");
        Activity_GraphOption options = Robolectric.buildActivity(Activity_GraphOption.class).setup().get();
        ListView list = options.findViewById(R.id.list_sensors);
        ((EditText) options.findViewById(R.id.edit_sn)).setText("cel");
        // Typing "cel" leaves only Cellar in the list; tapping that row selects it.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // The fourth type radio is stored as graphType 4.
        options.findViewById(R.id.rdo_type_4).performClick();
        options.findViewById(R.id.btn_ok).performClick();

        assertTrue(options.isFinishing());
        assertEquals(Arrays.asList(CELLAR), AppSettings2.deviceMacs);
        // Reloading from preferences shows that both the type and the sensor list were persisted,
        // not only held in statics.
        AppSettings2.loadSettings(RuntimeEnvironment.getApplication());
        assertEquals(4, AppSettings2.graphType);
        assertEquals(Arrays.asList(CELLAR), AppSettings2.deviceMacs);
    }

    @Test
    public void aLegacyTableIsMigratedOnFirstUse() throws Exception {
        String mac = "11:22:33:44:55:66";
        // The older layout: a table named tsdata_ plus the mac without colons, every value held as
        // text.
        DatabaseHelper.getDatabase().execSQL("create table tsdata_112233445566(data_temperature text,"
                + " data_air_pressure text, data_altitude text, data_humidity text, data_time text)");
        DatabaseHelper.getDatabase().execSQL("insert into tsdata_112233445566 values ('21.5', '1013', 'x', '40',"
                + " '2024-01-02 03:04:05')");

        TsDataTable.ensureTable(mac);
        // The migrated rows appear only later, so the test polls up to 500 times at 10 ms.
        for (int i = 0; i < 500 && TsDataTable.queryRange(mac, new Date(0), new Date()).isEmpty(); i++) {
            Thread.sleep(10);
        }

        Reading r = (Reading) TsDataTable.queryRange(mac, new Date(0), new Date()).get(0);
        assertEquals(21.5f, r.temperature, 0f);
        assertEquals(1013f, r.airPressure, 0f);
        // The text 'x' does not parse as a number and becomes -9999; the time text is read with
        // parseDate.
        assertEquals(-9999f, r.altitude, 0f);
        assertEquals(TsDataTable.parseDate("2024-01-02 03:04:05"), r.timestamp);
    }
}
