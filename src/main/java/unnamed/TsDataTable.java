/*
 * Stores sensor readings in one SQLite table per device id, named by removing colons from the id.
 * insertRecord calls ensureTable before each insert. ensureTable either reuses the current table,
 * hands an old-format or legacy-named table to a background MultiTaskRunnable2, or creates the
 * table with its date index. queryRange and readRecord turn rows back into Reading objects, and
 * parseDate converts timestamp strings using two shared formatters.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public abstract class TsDataTable {

    public static final SimpleDateFormat formatMillis;
    public static final SimpleDateFormat formatSeconds;

    static {
        formatMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        formatSeconds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    public static void createDateIndex(String tableName) {
        try {
            // Errors, such as an index that already exists, are swallowed so creation of the table
            // still completes.
            DatabaseHelper.getDatabase().execSQL("create index idx_" + tableName + "_date_create on " + tableName +
                    "(date_create)");
        } catch (Exception e) {
        }
    }

    public static ArrayList queryRange(String id, Date from, Date until) {
        // Bounds are epoch milliseconds, BETWEEN includes both ends, and rows come back oldest
        // first.
        String sql = " select * from " + tableName(id)
                + " where date_create Between " + from.getTime() + " AND " + until.getTime()
                + " order by date_create";
        ArrayList<Reading> rows = new ArrayList<>();
        // Any query failure returns the rows read so far, possibly an empty list, instead of
        // throwing.
        try {
            try (Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, null)) {
                while (cursor.moveToNext()) {
                    rows.add(readRecord(cursor));
                }
            }
        } catch (Exception e) {
        }
        return rows;
    }

    public static void insertRecord(Reading reading) {
        final String tableName = tableName(reading.mac);
        final ContentValues contentValues = new ContentValues();
        contentValues.put("mac", reading.mac);
        contentValues.put("date_create", reading.timestamp.getTime());
        contentValues.put("temp", reading.temperature);
        contentValues.put("hum", reading.humidity);
        contentValues.put("press", reading.airPressure);
        contentValues.put("alt", reading.altitude);
        // The table must exist before the insert, or a new sensor's first reading is lost.
        ensureTable(reading.mac);
        DatabaseHelper.getDatabase().insert(tableName, null, contentValues);
    }

    public static Reading readRecord(Cursor cursor) {
        Reading reading = new Reading();
        reading.mac = cursor.getString(cursor.getColumnIndex("mac"));
        reading.temperature = cursor.getFloat(cursor.getColumnIndex("temp"));
        reading.airPressure = cursor.getFloat(cursor.getColumnIndex("press"));
        reading.altitude = cursor.getFloat(cursor.getColumnIndex("alt"));
        reading.humidity = cursor.getFloat(cursor.getColumnIndex("hum"));
        // date_create holds epoch milliseconds, as written by insertRecord.
        reading.timestamp = new Date(cursor.getLong(cursor.getColumnIndex("date_create")));
        return reading;
    }

    public static Date parseDate(String str) {
        if (str == null || str.isEmpty()) {
            // Null or empty input maps to the epoch, Date(0), never to null.
            return new Date(0);
        }
        try {
            // 23 characters is the length of the millisecond pattern, so shorter strings go
            // straight to the seconds pattern.
            if (str.length() >= 23) {
                return TsDataTable.formatMillis.parse(str);
            }
            return formatSeconds.parse(str);
        } catch (ParseException e) {
            try {
                // The seconds pattern parses a leading yyyy-MM-dd HH:mm:ss and ignores what
                // follows, so a bad millisecond suffix still gives a whole-second date.
                return formatSeconds.parse(str);
            } catch (ParseException e2) {
                return new Date(0);
            }
        }
    }

    public static String tableName(String id) {
        // For example, "AA:BB:CC" gives "dbt_tsdata_AABBCC", and an id without colons is appended
        // unchanged.
        String[] split = id.split(":");
        StringBuilder sb = new StringBuilder("dbt_tsdata_");
        for (String s : split) {
            sb.append(s);
        }
        return sb.toString();
    }

    public static void ensureTable(String mac) {
        String dbtTableName = tableName(mac);
        // The current table is reused. If it still has data_temperature or data_time columns, a
        // background thread gets its name as both source and target.
        if (tableExists(dbtTableName)) {
            if (hasDataColumns(dbtTableName)) {
                new Thread(new MultiTaskRunnable2(mac, dbtTableName, dbtTableName)).start();
            }
            return;
        }
        // Older table name: the MAC without separators, prefixed only when it starts with a digit
        String[] parts = mac.split(":");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        // "12:34" becomes "tsdata_1234" and "AA:BB" stays "AABB". An id that is empty or made only
        // of colons leaves the builder empty, and charAt(0) then throws.
        if (builder.charAt(0) >= '0' && builder.charAt(0) <= '9') {
            builder.insert(0, "tsdata_");
        }
        String legacyTableName = builder.toString();
        if (tableExists(legacyTableName) && hasDataColumns(legacyTableName)) {
            // No table is created here before returning, so the insert that follows succeeds only
            // if dbtTableName exists by then.
            new Thread(new MultiTaskRunnable2(mac, legacyTableName, dbtTableName)).start();
            return;
        }
        // These column names match the ones insertRecord writes and readRecord reads.
        String createSql = StringUtils.string("create table ", dbtTableName, "(id Integer primary key autoincrement,mac varchar(50),date_create INTEGER,temp REAL,hum REAL,press REAL,alt REAL)");
        DatabaseHelper.getDatabase().execSQL(createSql);
        createDateIndex(dbtTableName);
    }

    public static boolean hasDataColumns(String tableName) {
        try {
            try (Cursor cursor = DatabaseHelper.getDatabase().rawQuery("PRAGMA table_info(" + tableName + ")", null)) {
                while (cursor.moveToNext()) {
                    String columnName = cursor.getString(cursor.getColumnIndex("name"));
                    if ("data_temperature".equals(columnName) || "data_time".equals(columnName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        // Query errors count as having no old-format columns.
        return false;
    }

    public static boolean tableExists(String str) {
        boolean exists;
        try (Cursor cursor = DatabaseHelper.getDatabase().rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{str})) {
            // No result row is treated as an existing table
            exists = !cursor.moveToNext() || cursor.getInt(0) != 0;
        }
        return exists;
    }
}
