package cn.dalbenor.tsensor;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.jakewharton.threetenabp.AndroidThreeTen;

import unnamed.AppSettings2;
import unnamed.DatabaseHelper;
import unnamed.DeviceRegistry;
import unnamed.StringUtil;
import unnamed.PreferenceStore;
import unnamed.SensorTableMigrator;

public class TSensorApplication extends Application {
    public static TSensorApplication instance;

    /**
     * Returns the object assigned in onCreate, so it is null until the application has been
     * created.
     */
    public static TSensorApplication getInstance() {
        return instance;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Assigned first because every following statement reads instance.
        instance = this;
        AndroidThreeTen.init(this);

        StringUtil.context = instance;

        // Replaced on every onCreate, unlike the preferences below, which are opened only when the
        // holder is still null.
        DatabaseHelper.instance = new DatabaseHelper(instance, "tsensor.db", null, 3);
        if (PreferenceStore.preferences == null) {
            PreferenceStore.preferences = instance.getSharedPreferences("TSENSOR_NAME", Context.MODE_PRIVATE);
        }

        String tableCountSql =
                "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='dbt_tsensors'";
        boolean tableExists;
        // The count query yields one row holding 0 or 1.
        Cursor cur = DatabaseHelper.getDatabase().rawQuery(tableCountSql, null);
        // Only a row reading 0 marks the table as absent; a cursor with no row leaves it treated
        // as existing.
        if (cur.moveToNext() && cur.getInt(0) == 0) {
            tableExists = false;
        }
        else {
            tableExists = true;
        }
        cur.close();

        if (!tableExists) {
            // 数据库不存在，就直接创建最新的数据库表结构
            String createTableSql = "create table dbt_tsensors" +
                    "(uid Integer primary key autoincrement," +
                    "device_mac varchar(50)," +
                    "device_name varchar(50)," +
                    "head_portraits BLOB," +
                    "data_source INTEGER," +
                    "lost_data_source_connection_alarm_enable INTEGER," +
                    "temperature_alarm_enable INTEGER," +
                    "air_pressure_alarm_enable INTEGER," +
                    "altitude_alarm_enable INTEGER," +
                    "humidity_alarm_enable INTEGER," +
                    "temperature_alarm_max REAL," +
                    "temperature_alarm_min REAL," +
                    "air_pressure_alarm_max REAL," +
                    "air_pressure_alarm_min REAL," +
                    "altitude_alarm_max REAL," +
                    "altitude_alarm_min REAL," +
                    "humidity_alarm_max REAL," +
                    "humidity_alarm_min REAL," +
                    "temperature_correction REAL," +
                    "pressure_correction REAL," +
                    "altitude_correction REAL," +
                    "humidity_correction REAL," +
                    "delete_tag INTEGER)";
            DatabaseHelper.getDatabase().execSQL(createTableSql);
        }
        else {
            // Any exception while reading the column list is swallowed and leaves this false, so
            // the table is then used as it is.
            boolean needsMigration = false;
            try {
                String cmd = "PRAGMA table_info(dbt_tsensors)";
                try(Cursor cursor = DatabaseHelper.getDatabase().rawQuery(cmd, null)) {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String type = cursor.getString(cursor.getColumnIndex("type"));
                        // && binds tighter than ||, so either column declared varchar triggers
                        // migration, and the type is matched ignoring case ("VARCHAR" counts). One
                        // match is enough, hence the break.
                        if (name.equals("temperature_alarm_enable") && type.equalsIgnoreCase("varchar")
                                || name.equals("temperature_alarm_max") && type.equalsIgnoreCase("varchar")) {
                            needsMigration = true;

                            break;
                        }
                    }
                }
            }
            catch (Exception e) {
            }

            if (needsMigration) {
                // Migration finishes before the loads below, so they read the typed columns.
                new SensorTableMigrator().run();
            }
        }
        DeviceRegistry.load();
        AppSettings2.loadSettings(instance);
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();

        // The null check makes a second call, or a database that was never opened, skip the close.
        if (DatabaseHelper.database != null) {
            DatabaseHelper.database.close();
            DatabaseHelper.database = null;
        }

        // Runs after the database is closed, so the handle is released before the process ends.
        System.exit(0);
    }
}
