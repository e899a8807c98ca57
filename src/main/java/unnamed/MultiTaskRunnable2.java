/*
 * A Runnable that performs one of two jobs chosen by taskType, reading its arguments from three
 * untyped slots whose meaning depends on the type. Type 1 migrates sensor readings inside one
 * database transaction: it renames the source table, creates the target table and its date index,
 * parses the old rows into Reading objects, inserts them and drops the renamed table. Type 0
 * builds a found BeaconEvent and passes it to every handler registered on the scan context's
 * controller. Any other type does nothing.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.dalbenor.lib.bluetooth.OnBeaconEventHandler;


import java.util.ArrayList;
import java.util.Date;

public final class MultiTaskRunnable2 implements Runnable {
    public final int taskType;
    /**
     * These slots are cast in run. For type 1, first is the source table, second the device
     * address and third the target table. For type 0, they hold a ScanContext, an address and a
     * BeaconInfo.
     */
    public final Object first, second, third;

    // Table migration task
    public MultiTaskRunnable2(String deviceAddress, String sourceTable, String targetTable) {
        // The slot order differs from the parameter order: sourceTable goes to first and the
        // address to second, which matches the casts in case 1.
        this.taskType = 1;
        this.second = deviceAddress;
        this.first = sourceTable;
        this.third = targetTable;
    }

    /**
     * The objects passed here must match the casts that run makes for taskType, or run throws
     * ClassCastException.
     */
    public MultiTaskRunnable2(Object first, Object second, int taskType, Object third) {
        super();
        this.taskType = taskType;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 1: {
                String deviceAddress = (String) this.second;
                String sourceTable = (String) this.first;
                String targetTable = (String) this.third;

                try {
                    // setTransactionSuccessful is reached only if no step throws. Any failure
                    // therefore makes endTransaction roll back the rename, create, inserts and
                    // drop together.
                    DatabaseHelper.getDatabase().beginTransaction();

                    // 1. 重命名旧表
                    String oldTableName = sourceTable.concat("_old");
                    // Renaming first frees the source name, so targetTable can reuse it, while the
                    // old rows stay readable under the _old name until they are copied.
                    DatabaseHelper.getDatabase().execSQL("ALTER TABLE " + sourceTable + " RENAME TO " + oldTableName);

                    // 2. 创建新表（带date列）
                    String createSql = "create table " + targetTable + "(" +
                            "id Integer primary key autoincrement," +
                            "mac varchar(50)," +
                            "date_create INTEGER," +
                            "temp REAL," +
                            "hum REAL," +
                            "press REAL," +
                            "alt REAL)";
                    DatabaseHelper.getDatabase().execSQL(createSql);
                    // 创建索引
                    TsDataTable.createDateIndex(targetTable);

                    // 3. 读取旧数据
                    ArrayList<Reading> dataList = new ArrayList<>();
                    String oldSql = "select * from " + oldTableName;
                    // try-with-resources closes the cursor before the inserts begin.
                    try (Cursor oldCursor = DatabaseHelper.getDatabase().rawQuery(oldSql, null)) {
                        while (oldCursor.moveToNext()) {
                            Reading d = new Reading();
                            d.mac = deviceAddress;

                            // -9999 stays in place when a column is absent, null or unparsable.
                            // Each field is parsed in its own try, so one bad value does not lose
                            // the rest of the row.
                            float temp = -9999;
                            float airPressure = -9999;
                            float altitude = -9999;
                            float humidity = -9999;

                            try {
                                int idx = oldCursor.getColumnIndex("data_temperature");
                                if (idx >= 0) {
                                    temp = Float.parseFloat(oldCursor.getString(idx));
                                }
                            } catch (Exception e) {
                            }

                            try {
                                int idx = oldCursor.getColumnIndex("data_air_pressure");
                                if (idx >= 0) {
                                    airPressure = Float.parseFloat(oldCursor.getString(idx));
                                }
                            } catch (Exception e) {
                            }

                            try {
                                int idx = oldCursor.getColumnIndex("data_altitude");
                                if (idx >= 0) {
                                    altitude = Float.parseFloat(oldCursor.getString(idx));
                                }
                            } catch (Exception e) {
                            }

                            try {
                                int idx = oldCursor.getColumnIndex("data_humidity");
                                if (idx >= 0) {
                                    humidity = Float.parseFloat(oldCursor.getString(idx));
                                }
                            } catch (Exception e) {
                            }

                            d.temperature = temp;
                            d.airPressure = airPressure;
                            d.altitude = altitude;
                            d.humidity = humidity;
                            try {
                                // data_time is read first as epoch milliseconds and, if that parse
                                // fails, as text through TsDataTable.parseDate. If no timestamp is
                                // set and it stays null, getTime in the insert loop throws and the
                                // whole migration rolls back.
                                int idx = oldCursor.getColumnIndex("data_time");
                                if (idx >= 0) {
                                    String timeStr = oldCursor.getString(idx);
                                    try {
                                        d.timestamp = new Date(Long.parseLong(timeStr));
                                    } catch (Exception ex) {
                                        d.timestamp = TsDataTable.parseDate(timeStr);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            dataList.add(d);
                        }
                    }

                    // 4. 批量写入新表
                    for (Reading d : dataList) {
                        // The timestamp is stored in date_create as epoch milliseconds, and any
                        // -9999 placeholders are written as they are.
                        ContentValues values = new ContentValues();
                        values.put("mac", d.mac);
                        values.put("date_create", d.timestamp.getTime());
                        values.put("temp", d.temperature);
                        values.put("hum", d.humidity);
                        values.put("press", d.airPressure);
                        values.put("alt", d.altitude);
                        DatabaseHelper.getDatabase().insert(targetTable, null, values);
                    }

                    // 5. 删除旧表
                    DatabaseHelper.getDatabase().execSQL("drop table " + oldTableName);

                    DatabaseHelper.getDatabase().setTransactionSuccessful();
                    Log.d("T-Sensor", "数据表" + sourceTable + "迁移完成，共" + dataList.size() + "条记录");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("T-Sensor", "传感器数据表" + sourceTable + "迁移失败：" + e.getMessage());
                } finally {
                    try {
                        DatabaseHelper.getDatabase().endTransaction();
                    } catch (Exception e) {
                    }
                }
                return;
            }
            case 0: {
                ScanContext scanContext = (ScanContext) this.first;
                String deviceAddress = (String) this.second;
                BeaconInfo beacon = (BeaconInfo) this.third;
                // getClass throws NullPointerException on a null context before any event is
                // built.
                scanContext.getClass();

                BeaconEvent event = new BeaconEvent();
                event.found = true;
                event.mac = deviceAddress;
                event.beacon = beacon;
                // Handlers run in list order on the current thread. size is read once, so handlers
                // added during dispatch are not called.
                ArrayList<OnBeaconEventHandler> handlers = scanContext.controller.beaconHandlers;
                int size = handlers.size();
                for (int i = 0; i < size; i++) {
                    handlers.get(i).onBeaconScanEvent(event);
                }
                return;
            }
        }
    }
}
