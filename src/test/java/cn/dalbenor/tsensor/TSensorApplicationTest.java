package cn.dalbenor.tsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import unnamed.AppSettings2;
import unnamed.DatabaseHelper;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;

/** J1: the app's start on a fresh install and on the older varchar schema. */
@RunWith(RobolectricTestRunner.class)
public class TSensorApplicationTest {
    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        Host.endWithoutTerminate();
    }

    private static HashMap<String, String> columnTypes() {
        HashMap<String, String> types = new HashMap<>();
        // try-with-resources closes the cursor even if reading a row throws.
        try (Cursor c = DatabaseHelper.getDatabase().rawQuery("PRAGMA table_info(dbt_tsensors)", null)) {
            while (c.moveToNext()) {
                types.put(c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("type")));
            }
        }
        return types;
    }

    @Test
    public void freshInstallCreatesTableAndLoadsDefaults() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TSensorApplication);
        HashMap<String, String> types = columnTypes();
        // 23 is also the number of columns the old varchar schema below declares, so the migration
        // keeps the same set of columns.
        assertEquals(23, types.size());
        // Flags are stored as INTEGER and alarm bounds as REAL, which is the typed form the
        // migration test expects to find afterwards.
        assertEquals("INTEGER", types.get("temperature_alarm_enable"));
        assertEquals("REAL", types.get("temperature_alarm_max"));
        assertTrue(DeviceRegistry.devices.isEmpty());
        // These settings defaults are read from AppSettings2's static fields after the startup has
        // run.
        assertTrue(AppSettings2.useCelsius);
        assertEquals(10, AppSettings2.alarmTimeLength);
        assertEquals(1, AppSettings2.graphType);
        assertNotNull(TSensorApplication.getInstance());
    }

    @Test
    public void varcharSchemaIsMigratedKeepingRows() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        // Dropping the table that the startup created lets the old schema be rebuilt under the
        // same name.
        db.execSQL("drop table dbt_tsensors");
        db.execSQL("create table dbt_tsensors(uid Integer primary key autoincrement, device_mac varchar(50),"
                + " device_name varchar(50), head_portraits BLOB, data_source varchar,"
                + " lost_data_source_connection_alarm_enable varchar, temperature_alarm_enable varchar,"
                + " air_pressure_alarm_enable varchar, altitude_alarm_enable varchar, humidity_alarm_enable varchar,"
                + " temperature_alarm_max varchar, temperature_alarm_min varchar, air_pressure_alarm_max varchar,"
                + " air_pressure_alarm_min varchar, altitude_alarm_max varchar, altitude_alarm_min varchar,"
                + " humidity_alarm_max varchar, humidity_alarm_min varchar, temperature_correction varchar,"
                + " pressure_correction varchar, altitude_correction varchar, humidity_correction varchar,"
                + " delete_tag varchar)");
        // Booleans here come in two spellings: lost_data_source_connection_alarm_enable is "true",
        // temperature_alarm_enable is "1" and humidity_alarm_enable is "false". The asserts below
        // expect true, true and false. head_portraits is left null.
        db.execSQL("insert into dbt_tsensors(device_mac, device_name, data_source, lost_data_source_connection_alarm_enable,"
                + " temperature_alarm_enable, humidity_alarm_enable, temperature_alarm_max, temperature_alarm_min,"
                + " temperature_correction, delete_tag) values (?,?,?,?,?,?,?,?,?,?)",
                new Object[]{"AA:BB:CC:DD:EE:01", "Cellar", "0", "true", "1", "false", "30.5", "-5", "0.5", "0"});
        // The second row is marked deleted through delete_tag "1" and has data_source "1". Every
        // other column is left null.
        db.execSQL("insert into dbt_tsensors(device_mac, device_name, data_source, temperature_alarm_enable, delete_tag)"
                + " values (?,?,?,?,?)", new Object[]{"AA:BB:CC:DD:EE:02", "Attic", "1", "0", "1"});

        // Calling onCreate again runs the startup on the existing varchar table, and that run is
        // what migrates it.
        RuntimeEnvironment.getApplication().onCreate();

        // The column now reports REAL where it was varchar, which shows the table was rebuilt and
        // not just read.
        assertEquals("REAL", columnTypes().get("temperature_alarm_max"));
        // Both rows survive, including the deleted one.
        assertEquals(2, DeviceRegistry.devices.size());
        DeviceRecord cellar = DeviceRegistry.devices.get("AA:BB:CC:DD:EE:01");
        assertEquals("Cellar", cellar.name);
        assertTrue(cellar.lostConnectionAlarmEnabled);
        assertTrue(cellar.temperatureAlarmEnabled);
        assertFalse(cellar.humidityAlarmEnabled);
        assertEquals(30.5f, cellar.temperatureAlarmMax, 0.001f);
        assertEquals(-5f, cellar.temperatureAlarmMin, 0.001f);
        assertEquals(0.5f, cellar.temperatureCorrection, 0.001f);
        // The image is non-null even though the insert gave no head_portraits value.
        assertNotNull(cellar.headPortrait);
        DeviceRecord attic = DeviceRegistry.devices.get("AA:BB:CC:DD:EE:02");
        assertEquals(1, attic.dataSource);
        assertTrue(attic.deleted);
        assertFalse(attic.temperatureAlarmEnabled);
        // devices holds 2 records but getAll returns 1, so getAll leaves out the row marked
        // deleted.
        assertEquals(1, DeviceRegistry.getAll().size());
    }
}
