/*
 * Rebuilds dbt_tsensors with typed columns in one database transaction. It renames the old table
 * and creates the new one, then reads each old row into a DeviceRecord, turning loose text values
 * into numbers and flags. It keeps one record per device_mac, writes the survivors through
 * BeaconUtils.insertSensor and drops the old table. If any exception occurs,
 * setTransactionSuccessful is never reached, and endTransaction in finally rolls back every step,
 * the rename included. parseFlag is the text-to-boolean rule shared by every enable column and the
 * delete column.
 */
package unnamed;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class SensorTableMigrator implements Runnable {

   /**
    * Examples: "true", "TRUE" and "1" give true. "0", "yes", "" and null give false, because
    * parseBoolean ignores case and accepts only the word true.
    */
   static boolean parseFlag(String value) {
        return Boolean.parseBoolean(value) || "1".equals(value);
   }


   @Override
   public final void run() {
        try {
            // Every later step, including the DDL, belongs to this transaction. If a
            // dbt_tsensors_old table is left over from before, the rename fails and the whole run
            // aborts.
            DatabaseHelper.getDatabase().beginTransaction();
            // 重命名旧表
            DatabaseHelper.getDatabase().execSQL("ALTER TABLE dbt_tsensors RENAME TO dbt_tsensors_old");
            // 创建新表（包含正确的字段类型）
            DatabaseHelper.getDatabase().execSQL("create table dbt_tsensors(uid Integer primary key autoincrement," +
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
                "delete_tag INTEGER)");

            // 按 device_mac 去重（重复时保留最后一条记录）
            Map<String, DeviceRecord> uniqueMap = new HashMap<>();
            // Columns are looked up by name, so the column order of the old table does not matter.
            try (Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select * from dbt_tsensors_old", null)) {
                // Each old row becomes a fresh record. Within each field block, a read that throws
                // for any reason falls through to the next reader and finally to a fixed default.
                while (cursor.moveToNext()) {
                    DeviceRecord record = new DeviceRecord();
                    record.mac = cursor.getString(cursor.getColumnIndex("device_mac"));
                    record.name = cursor.getString(cursor.getColumnIndex("device_name"));
                    // BLOB字段读取
                    byte[] blobBytes = cursor.getBlob(cursor.getColumnIndex("head_portraits"));
                    // A null BLOB leaves headPortrait at the record's default. Bytes that
                    // BitmapFactory cannot decode give null.
                    record.headPortrait = blobBytes != null ? BitmapFactory.decodeByteArray(blobBytes, 0, blobBytes.length) : record.headPortrait;
                    // 类型转换逻辑（保持兼容旧数据）
                    try {
                        // The order is getInt, then Integer.parseInt of the text, then 0. The text
                        // parse runs only if getInt itself throws.
                        record.dataSource = cursor.getInt(cursor.getColumnIndex("data_source"));
                    } catch (Exception e) {
                        try {
                            record.dataSource = Integer.parseInt(cursor.getString(cursor.getColumnIndex("data_source")));
                        } catch (Exception e2) {
                            record.dataSource = 0;
                        }
                    }
                    // 布尔值转换
                    try {
                        // The old varchar columns hold "true"/"false" or "1"/"0"; null or any
                        // other text gives false. The integer fallback runs only if getString
                        // itself throws.
                        record.lostConnectionAlarmEnabled = parseFlag(cursor.getString(cursor.getColumnIndex("lost_data_source_connection_alarm_enable")));
                    } catch (Exception e) {
                        try {
                            // Reached only when getString throws. Exactly 1 counts as enabled; any
                            // other integer counts as disabled.
                            record.lostConnectionAlarmEnabled = cursor.getInt(cursor.getColumnIndex("lost_data_source_connection_alarm_enable")) == 1;
                        } catch (Exception e2) {
                            record.lostConnectionAlarmEnabled = false;
                        }
                    }
                    // 温度、气压、海拔、湿度报警开关
                    try {
                        // Uses the same three-step rule as the lost-connection flag: parseFlag on
                        // the text, then an integer equal to 1, then false.
                        record.temperatureAlarmEnabled = parseFlag(cursor.getString(cursor.getColumnIndex("temperature_alarm_enable")));
                    } catch (Exception e) {
                        try {
                            record.temperatureAlarmEnabled = cursor.getInt(cursor.getColumnIndex("temperature_alarm_enable")) == 1;
                        } catch (Exception e2) {
                            record.temperatureAlarmEnabled = false;
                        }
                    }

                    try {
                        // Air pressure flag, same rule.
                        record.airPressureAlarmEnabled = parseFlag(cursor.getString(cursor.getColumnIndex("air_pressure_alarm_enable")));
                    } catch (Exception e) {
                        try {
                            record.airPressureAlarmEnabled = cursor.getInt(cursor.getColumnIndex("air_pressure_alarm_enable")) == 1;
                        } catch (Exception e2) {
                            record.airPressureAlarmEnabled = false;
                        }
                    }

                    try {
                        // Altitude flag, same rule.
                        record.altitudeAlarmEnabled = parseFlag(cursor.getString(cursor.getColumnIndex("altitude_alarm_enable")));
                    } catch (Exception e) {
                        try {
                            record.altitudeAlarmEnabled = cursor.getInt(cursor.getColumnIndex("altitude_alarm_enable")) == 1;
                        } catch (Exception e2) {
                            record.altitudeAlarmEnabled = false;
                        }
                    }
                    try {
                        // Humidity flag, same rule.
                        record.humidityAlarmEnabled = parseFlag(cursor.getString(cursor.getColumnIndex("humidity_alarm_enable")));
                    } catch (Exception e) {
                        try {
                            record.humidityAlarmEnabled = cursor.getInt(cursor.getColumnIndex("humidity_alarm_enable")) == 1;
                        } catch (Exception e2) {
                            record.humidityAlarmEnabled = false;
                        }
                    }

                    // 浮点数字段转换（温度、气压、海拔、湿度的最大/最小阈及校正值）
                    try {
                        // Float fields are read as text first. Float.parseFloat("25.5") gives
                        // 25.5. Null text throws NullPointerException and malformed text throws
                        // NumberFormatException, and either one sends the read to getFloat. If
                        // getFloat also throws, 0 is stored.
                        record.temperatureAlarmMax = Float.parseFloat(cursor.getString(cursor.getColumnIndex("temperature_alarm_max")));
                    } catch (Exception e) {
                        try {
                            record.temperatureAlarmMax = cursor.getFloat(cursor.getColumnIndex("temperature_alarm_max"));
                        } catch (Exception e2) {
                            record.temperatureAlarmMax = 0;
                        }
                    }

                    try {
                        // Same text, then getFloat, then 0 order as the maximum above.
                        record.temperatureAlarmMin = Float.parseFloat(cursor.getString(cursor.getColumnIndex("temperature_alarm_min")));
                    } catch (Exception e) {
                        try {
                            record.temperatureAlarmMin = cursor.getFloat(cursor.getColumnIndex("temperature_alarm_min"));
                        } catch (Exception e2) {
                            record.temperatureAlarmMin = 0;
                        }
                    }

                    try {
                        // Pressure thresholds follow the same order.
                        record.airPressureAlarmMax = Float.parseFloat(cursor.getString(cursor.getColumnIndex("air_pressure_alarm_max")));
                    } catch (Exception e) {
                        try {
                            record.airPressureAlarmMax = cursor.getFloat(cursor.getColumnIndex("air_pressure_alarm_max"));
                        } catch (Exception e2) {
                            record.airPressureAlarmMax = 0;
                        }
                    }

                    try {
                        record.airPressureAlarmMin = Float.parseFloat(cursor.getString(cursor.getColumnIndex("air_pressure_alarm_min")));
                    } catch (Exception e) {
                        try {
                            record.airPressureAlarmMin = cursor.getFloat(cursor.getColumnIndex("air_pressure_alarm_min"));
                        } catch (Exception e2) {
                            record.airPressureAlarmMin = 0;
                        }
                    }

                    try {
                        // Altitude thresholds follow the same order.
                        record.altitudeAlarmMax = Float.parseFloat(cursor.getString(cursor.getColumnIndex("altitude_alarm_max")));
                    } catch (Exception e) {
                        try {
                            record.altitudeAlarmMax = cursor.getFloat(cursor.getColumnIndex("altitude_alarm_max"));
                        } catch (Exception e2) {
                            record.altitudeAlarmMax = 0;
                        }
                    }
                    try {
                        record.altitudeAlarmMin = Float.parseFloat(cursor.getString(cursor.getColumnIndex("altitude_alarm_min")));
                    } catch (Exception e) {
                        try {
                            record.altitudeAlarmMin = cursor.getFloat(cursor.getColumnIndex("altitude_alarm_min"));
                        } catch (Exception e2) {
                            record.altitudeAlarmMin = 0;
                        }
                    }

                    try {
                        // Humidity thresholds follow the same order.
                        record.humidityAlarmMax = Float.parseFloat(cursor.getString(cursor.getColumnIndex("humidity_alarm_max")));
                    } catch (Exception e) {
                        try {
                            record.humidityAlarmMax = cursor.getFloat(cursor.getColumnIndex("humidity_alarm_max"));
                        } catch (Exception e2) {
                            record.humidityAlarmMax = 0;
                        }
                    }

                    try {
                        record.humidityAlarmMin = Float.parseFloat(cursor.getString(cursor.getColumnIndex("humidity_alarm_min")));
                    } catch (Exception e) {
                        try {
                            record.humidityAlarmMin = cursor.getFloat(cursor.getColumnIndex("humidity_alarm_min"));
                        } catch (Exception e2) {
                            record.humidityAlarmMin = 0;
                        }
                    }
                    // 校正值字段
                    try {
                        // Correction offsets use the same text-then-getFloat-then-0 order as the
                        // thresholds, so a broken value becomes a zero offset.
                        record.temperatureCorrection = Float.parseFloat(cursor.getString(cursor.getColumnIndex("temperature_correction")));
                    } catch (Exception e) {
                        try {
                            record.temperatureCorrection = cursor.getFloat(cursor.getColumnIndex("temperature_correction"));
                        } catch (Exception e2) {
                            record.temperatureCorrection = 0;
                        }
                    }

                    try {
                        record.pressureCorrection = Float.parseFloat(cursor.getString(cursor.getColumnIndex("pressure_correction")));
                    } catch (Exception e) {
                        try {
                            record.pressureCorrection = cursor.getFloat(cursor.getColumnIndex("pressure_correction"));
                        } catch (Exception e2) {
                            record.pressureCorrection = 0;
                        }
                    }

                    try {
                        record.altitudeCorrection = Float.parseFloat(cursor.getString(cursor.getColumnIndex("altitude_correction")));
                    } catch (Exception e) {
                        try {
                            record.altitudeCorrection = cursor.getFloat(cursor.getColumnIndex("altitude_correction"));
                        } catch (Exception e2) {
                            record.altitudeCorrection = 0;
                        }
                    }
                    try {
                        record.humidityCorrection = Float.parseFloat(cursor.getString(cursor.getColumnIndex("humidity_correction")));
                    } catch (Exception e) {
                        try {
                            record.humidityCorrection = cursor.getFloat(cursor.getColumnIndex("humidity_correction"));
                        } catch (Exception e2) {
                            record.humidityCorrection = 0;
                        }
                    }

                    // 删除标记
                    try {
                        // delete_tag uses the flag rule. A row stored as "1" or "true" is still
                        // migrated, carrying deleted set to true, and is not skipped.
                        record.deleted = parseFlag(cursor.getString(cursor.getColumnIndex("delete_tag")));
                    } catch (Exception e) {
                        try {
                            record.deleted = cursor.getInt(cursor.getColumnIndex("delete_tag")) == 1;
                        } catch (Exception e2) {
                            record.deleted = false;
                        }
                    }

                    // When macs repeat, the later row replaces the earlier one here, so the new
                    // table can hold fewer rows than the old. A null mac is a valid HashMap key,
                    // so all rows without a mac collapse into a single record.
                    uniqueMap.put(record.mac, record);
                }
            }
            // 批量插入新表
            for (DeviceRecord record : uniqueMap.values()) {
                // HashMap iteration order is unspecified, so records are not written in their old
                // row order. An exception from insertSensor aborts and rolls back the whole
                // migration.
                BeaconUtils.insertSensor(record);
            }

            // 删除旧表
            DatabaseHelper.getDatabase().execSQL("drop table " + "dbt_tsensors_old");
            // Marked successful only after every insert and the drop have finished. An exception
            // anywhere earlier leaves the transaction unmarked.
            DatabaseHelper.getDatabase().setTransactionSuccessful();
            // The logged count is the number of unique records written, not the number of old
            // rows.
            Log.d("T-Sensor", "传感器设置表dbt_tsensors字段类型更新完成，共" + uniqueMap.size() + "条记录");
        } catch (Exception e) {
            // The exception is logged and not rethrown. The caller of run sees a normal return,
            // while finally rolls the database back to the original dbt_tsensors.
            e.printStackTrace();
            Log.e("T-Sensor", "传感器设置表dbt_tsensors更新字段类型失败：" + e.getMessage());
        } finally {
            // endTransaction runs on both paths. Its own exception is swallowed so it does not
            // escape run after the log above.
            try { DatabaseHelper.getDatabase().endTransaction(); } catch (Exception ignored) {}
        }
   }
}
