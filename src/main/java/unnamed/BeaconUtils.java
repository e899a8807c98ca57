/*
 * Static helpers for a Bluetooth sensor app that all share one BLE controller, held in bleManager.
 * Sensor settings live in the dbt_tsensors table, keyed by device_mac. saveSensor updates a row
 * when its MAC is found and otherwise hands over to insertSensor; querySensorByMac rebuilds a
 * record through readRecord. Controller helpers add commands to its queue, change per-device flags
 * in its beacon map, or adjust its connection task, and most do nothing while bleManager is null.
 * The byte helpers are big-endian, so sendTimeSyncCommand builds a frame with charHighByte,
 * charLowByte and longToBytes that readLong can read back.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EdgeEffect;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.PermissionChecker;

import cn.dalbenor.lib.bluetooth.OnBeaconEventHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Static holder for the preferences, the BLE controller and byte, unit and storage helpers.
 */
public abstract class BeaconUtils {
   /**
    * Shared controller, null until assigned elsewhere. Most helpers here check it first, but
    * enqueueWrite and setSyncTimeout dereference it directly, so they need it to be set.
    */
   public static volatile BleController bleManager;
   public static SharedPreferences sharedPrefs;
   public static SharedPreferences settingsPrefs;
   public static SharedPreferences deviceCachePrefs;
   public static SharedPreferences appPrefs;

   public BeaconUtils() {
   }

   public BeaconUtils(int kind) {
   }

   /**
    * Returns the first row whose device_mac equals mac, or null when no row matches or the query
    * throws. The finally block still closes the cursor on the early return from the catch.
    */
   public static DeviceRecord querySensorByMac(String mac) {
      Cursor cursor = null;
      DeviceRecord record;
      try {
         cursor = DatabaseHelper.getDatabase().rawQuery("select * from dbt_tsensors where device_mac = ?", new String[]{mac});
         record = cursor.moveToNext() ? readRecord(cursor) : null;
      } catch (Exception e) {
         return null;
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }

      return record;
   }

   /**
    * Copies only year, month and day (Calendar fields 1, 2 and 5) into a new calendar in the
    * default time zone, then sets the time to 23:59:59.999. The input calendar is left unchanged.
    */
   public static Calendar endOfDay(Calendar calendar) {
      Calendar result = Calendar.getInstance();
      result.set(1, calendar.get(1));
      result.set(2, calendar.get(2));
      result.set(5, calendar.get(5));
      result.set(11, 23);
      result.set(12, 59);
      result.set(13, 59);
      result.set(14, 999);
      return result;
   }

   /**
    * Works like endOfDay but sets 00:00:00.000, so together the two methods bound one whole day.
    */
   public static Calendar startOfDay(Calendar calendar) {
      Calendar result = Calendar.getInstance();
      result.set(1, calendar.get(1));
      result.set(2, calendar.get(2));
      result.set(5, calendar.get(5));
      result.set(11, 0);
      result.set(12, 0);
      result.set(13, 0);
      result.set(14, 0);
      return result;
   }

   public static int getScreenWidth(Context context) {
      // "window" is the WINDOW_SERVICE name. A null manager gives a width of 0 rather than an
      // exception.
      WindowManager windowManager = (WindowManager)context.getSystemService("window");
      DisplayMetrics metrics = new DisplayMetrics();
      int width = 0;
      if (windowManager != null) {
         windowManager.getDefaultDisplay().getMetrics(metrics);
         width = metrics.widthPixels;
      }

      return width;
   }

   /**
    * Adds the handler when register is true and removes it otherwise. Adding a handler that is
    * already present is skipped, so each handler sits in the list at most once. Nothing happens
    * while no controller is set.
    */
   public static void registerBeaconHandler(OnBeaconEventHandler handler, boolean register) {
      if (bleManager != null) {
         ArrayList handlers = bleManager.beaconHandlers;
         if (register) {
            if (handlers.contains(handler)) {
               return;
            }

            handlers.add(handler);
         } else {
            handlers.remove(handler);
         }
      }

   }

   /**
    * Reads at most length bytes from offset and stops early at the end of the array. Zero bytes
    * are skipped rather than ending the string, and each byte becomes the char 0-255; e.g.
    * {'A',0,'B'} with offset 0, length 3 gives "AB".
    */
   public static String readString(byte[] bytes, int offset, int length) {
      StringBuilder builder = new StringBuilder();
      int index = offset;

      while(index < bytes.length) {
         if (index - offset >= length) {
            return builder.toString();
         }

         byte value = bytes[index];
         if (value != 0) {
            builder.append((char)(value & 255));
         }

         ++index;
      }

      return builder.toString();
   }

   /**
    * Only appends a Command holding the address and payload to the controller's queue; nothing is
    * sent from here.
    */
   public static void enqueueWrite(byte[] payload, String address) {
      CommandQueue queue = bleManager.commandQueue;
      Command request = new Command();
      request.address = address;
      request.data = payload;
      queue.items.add(request);
   }

   /**
    * Exponent is (|rssi| - 50) / 43, computed in float. For example, rssi -93 gives 10^1 = 10.0,
    * -50 gives 1.0, and readings stronger than -50 give values below 1.
    */
   public static double rssiToDistance(int rssi) {
      int reference = Math.abs(-50);
      return Math.pow(10.0D, (Math.abs(rssi) - reference) / 43.0F);
   }

   /**
    * Returns null for a null or empty array. Otherwise each byte from offset to offset+length-1
    * becomes two lowercase hex digits, with the separator placed between bytes but not after the
    * last one; e.g. {0x0A, (byte)0xFF} with ":" gives "0a:ff". The range must lie inside the
    * array.
    */
   public static String bytesToHex(byte[] bytes, int offset, int length, String separator) {
      StringBuilder builder = new StringBuilder();
      if (bytes != null && bytes.length > 0) {
         int index = offset;

         while(index < offset + length) {
            int value = bytes[index];
            StringBuilder hexBuilder = new StringBuilder();
            String hex = Integer.toHexString(value & 255);
            if (hex.length() < 2) {
               hexBuilder.append('0');
            }

            hexBuilder.append(hex);
            builder.append(hexBuilder.toString());
            if (separator != null && index != offset + length - 1) {
               builder.append(separator);
            }

            ++index;
         }

         return builder.toString();
      } else {
         return null;
      }
   }

   /**
    * Big-endian: 0x01020304 becomes {1, 2, 3, 4}.
    */
   public static byte[] intToBytes(Integer value) {
      return new byte[]{(byte)(value >> 24 & 255), (byte)(value >> 16 & 255), (byte)(value >> 8 & 255), (byte)(value & 255)};
   }

   /**
    * Adding 0.5 rounds positive results to the nearest pixel: 10dp at density 2.75 is 27.5 + 0.5,
    * giving 28.
    */
   public static int dpToPx(Context context, float dp) {
      return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5F);
   }

   /**
    * At most two decimals, without trailing zeros: 3.6f gives "3.6".
    */
   public static String formatDecimal(float value) {
      // DecimalFormat uses HALF_EVEN rounding and the default locale's decimal separator, so the
      // output may use a comma.
      return new java.text.DecimalFormat("0.##").format(value);
   }

   public static float celsiusToFahrenheit(float celsius) {
      // Example: 36.6 * 1.8 + 32 = 97.88, and -40 maps to -40.
      return roundToTwoDecimals(celsius * 1.8F + 32.0F);
   }

   public static void logDeviceBrand() {
      // Logged at error level, with a Chinese label in front of Build.BRAND.
      Log.e("DeviceBrand", "手机厂商：" + Build.BRAND);
   }

   public static byte[] longToBytes(long value) {
      // Big-endian. Each left shift moves the wanted byte to the top and the arithmetic shift by
      // 56 brings it down, where & 255 drops the sign bits; e.g. 1L gives seven zero bytes
      // followed by 1.
      return new byte[]{(byte)((int)(value >> 56) & 255), (byte)((int)(value << 8 >> 56) & 255), (byte)((int)(value << 16 >> 56) & 255), (byte)((int)(value << 24 >> 56) & 255), (byte)((int)(value << 32 >> 56) & 255), (byte)((int)(value << 40 >> 56) & 255), (byte)((int)(value << 48 >> 56) & 255), (byte)((int)(value << 56 >> 56) & 255)};
   }

   /**
    * Upsert by MAC. A failed existence query counts as "not found", so the record is then inserted
    * instead.
    */
   public static void saveSensor(DeviceRecord record) {
      Cursor cursor = null;
      boolean exists;
      try {
         cursor = DatabaseHelper.getDatabase().rawQuery("select * from dbt_tsensors where device_mac = ?", new String[]{record.mac});
         exists = cursor.moveToNext();
      } catch (Exception e) {
         exists = false;
      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }

      if (exists) {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         // headPortrait must be non-null here; it is stored as a lossless PNG blob.
         record.headPortrait.compress(Bitmap.CompressFormat.PNG, 100, stream);
         // Argument order must match the placeholders of the update below, with the MAC last for
         // the where clause. Booleans are stored as 1 or 0, the same encoding readRecord reads
         // back.
         Object[] args = new Object[]{
               record.name,
               stream.toByteArray(),
               record.dataSource,
               record.lostConnectionAlarmEnabled ? 1 : 0,
               record.temperatureAlarmEnabled ? 1 : 0,
               record.airPressureAlarmEnabled ? 1 : 0,
               record.altitudeAlarmEnabled ? 1 : 0,
               record.humidityAlarmEnabled ? 1 : 0,
               record.temperatureAlarmMax,
               record.temperatureAlarmMin,
               record.airPressureAlarmMax,
               record.airPressureAlarmMin,
               record.altitudeAlarmMax,
               record.altitudeAlarmMin,
               record.humidityAlarmMax,
               record.humidityAlarmMin,
               record.temperatureCorrection,
               record.pressureCorrection,
               record.altitudeCorrection,
               record.humidityCorrection,
               record.deleted ? 1 : 0,
               record.mac};

         try {
            DatabaseHelper.getDatabase().execSQL("update dbt_tsensors set device_name =?,head_portraits =?,data_source =?,lost_data_source_connection_alarm_enable =?,temperature_alarm_enable = ?,air_pressure_alarm_enable = ?,altitude_alarm_enable = ?,humidity_alarm_enable = ?,temperature_alarm_max =?,temperature_alarm_min =?,air_pressure_alarm_max =?,air_pressure_alarm_min =?,altitude_alarm_max =?,altitude_alarm_min =?,humidity_alarm_max =?,humidity_alarm_min =?,temperature_correction =?,pressure_correction =?,altitude_correction =?,humidity_correction =?,delete_tag =? where device_mac =?", args);
         } catch (SQLException e) {
            // A failed update is only logged, so the caller cannot tell it failed; a null message
            // is replaced by a Chinese fallback text.
            Log.d("SensorLog", e.getMessage() != null ? e.getMessage() : "SQL异常");
         }
      } else {
         insertSensor(record);
      }
   }

   public static long readLong(byte[] bytes) {
      // Reads the eight bytes 3-10 as a big-endian long, the same positions where
      // sendTimeSyncCommand places the time. The array needs at least 11 bytes.
      return (long)(bytes[3] & 255) << 56 | (long)(bytes[4] & 255) << 48 | (long)(bytes[5] & 255) << 40 | (long)(bytes[6] & 255) << 32 | (long)(bytes[7] & 255) << 24 | (long)(bytes[8] & 255) << 16 | (long)(bytes[9] & 255) << 8 | (long)(bytes[10] & 255);
   }

   public static char readChar(int offset, byte[] bytes) {
      // Unsigned 16-bit big-endian value from offset and offset+1; e.g. {0x08, 0x01} gives 0x0801.
      return (char)((bytes[offset] & 255) << 8 | bytes[offset + 1] & 255);
   }

   public static void setAutoConnect(String mac, boolean autoConnect) {
      if (bleManager != null) {
         BleController controller = bleManager;
         BeaconInfo info;
         // Uses the existing beacon entry when there is one. Otherwise it creates a new entry and
         // stores it under its MAC.
         if (controller.scanContext.beacons.find(mac) != null) {
            info = controller.scanContext.beacons.find(mac);
         } else {
            BeaconInfo created = new BeaconInfo(mac);
            DeviceMap peripherals = controller.scanContext.beacons;
            String address = created.mac;
            // A new entry with a null or empty MAC is not stored, so for such a MAC the flag below
            // only changes an object that nothing keeps.
            if (address != null && !address.isEmpty()) {
               peripherals.map.put(created.mac, created);
            }

            info = created;
         }

         info.autoConnect = autoConnect;
      }

   }

   public static void setSessionWindow(long start, long end) {
      // start is written to scanDuration and end to scanInterval. Nothing happens without a
      // controller or a connection task.
      if (bleManager != null && bleManager.connectionTask != null) {
         bleManager.connectionTask.scanDuration = start;
         bleManager.connectionTask.scanInterval = end;
      }

   }

   public static byte charHighByte(char value) {
      // Returns the high byte: 0x0801 gives 0x08.
      byte[] bytes = new byte[]{(byte)((value & '\uff00') >> 8), (byte)(value & 255)};
      return bytes[0];
   }

   public static void disconnectDevice(String mac) {
      if (bleManager != null) {
         BeaconInfo info = bleManager.scanContext.beacons.find(mac);
         if (info != null) {
            // The entry is unmarked for auto-connect before the link is dropped.
            info.autoConnect = false;
            info.setConnectionState(ConnectionState.Disconnecting);
            if (info.gatt != null) {
               // On API 31 and later, missing BLUETOOTH_CONNECT permission (a result other than 0,
               // PERMISSION_GRANTED) triggers a permission request and returns early. The state is
               // then left at Disconnecting and nothing is posted.
               if (Build.VERSION.SDK_INT >= 31 && PermissionChecker.checkSelfPermission(StringUtil.context, "android.permission.BLUETOOTH_CONNECT") != 0) {
                  ViewUtils.requestPermission(0, "android.permission.BLUETOOTH_CONNECT");
                  return;
               }

               info.gatt.disconnect();
            }

            (new Handler(Looper.getMainLooper())).postDelayed(new DelayedDisconnect(info, 0), 100L);
            // The state is set to Disconnected at once, while the DelayedDisconnect posted above
            // runs on the main thread about 100 ms later.
            info.setConnectionState(ConnectionState.Disconnected);
         }
      }

   }

   public static int rssiToLevel(int rssi) {
      // Maps rssi from -110 to -65 onto levels 0 to 5 and clamps the rest: -88 gives 22/45*5 =
      // 2.44, rounded to 2; -60 gives 5.56, capped at 5; -120 gives 0.
      int level = Math.round((rssi + 110) / 45.0F * 5.0F);
      if (level > 5) {
         return 5;
      }

      return level < 0 ? 0 : level;
   }

   /**
    * Rounds half up to two decimals, negative values too: 97.875 becomes 97.88, -1.234 becomes
    * -1.23 and -40 stays -40.
    */
   public static float roundToTwoDecimals(float value) {
      // Math.round(float) returns an int, so values whose magnitude exceeds about 21474836
      // saturate instead of rounding.
      return Math.round(value * 100.0F) / 100.0F;
   }

   public static String mapToString(HashMap map) {
      // Builds "key=value;" for each entry in HashMap iteration order, which is not fixed. Every
      // key must be a String or the cast throws.
      StringBuilder builder = new StringBuilder();
      Iterator iterator = map.keySet().iterator();

      while(iterator.hasNext()) {
         String key = (String)iterator.next();
         builder.append(key);
         builder.append("=");
         builder.append(map.get(key));
         builder.append(";");
      }

      return builder.toString();
   }

   public static byte charLowByte(char value) {
      // Returns the low byte: 0x0801 gives 0x01.
      byte[] bytes = new byte[]{(byte)((value & '\uff00') >> 8), (byte)(value & 255)};
      return bytes[1];
   }

   public static BeaconInfo findDevice(String mac) {
      // Null when no controller is set or when the MAC is unknown.
      return bleManager != null ? bleManager.scanContext.beacons.find(mac) : null;
   }

   public static void setSyncTimeout(long timeout) {
      // Stores the new budget. Setting it to 0 while the task is in state 5 or 6 moves the task to
      // state 4, with false as the second argument. Other states are left alone.
      BleConnectionTask sync = bleManager.connectionTask;
      if (sync != null) {
         sync.remainingBudget = timeout;
         if (timeout == 0L) {
            int state = sync.state;
            if (state == 5 || state == 6) {
               sync.setState(4, false);
            }
         }
      }
   }

   /**
    * A null record is ignored. Insert errors are swallowed, so a failed insert is silent, and
    * headPortrait must be non-null just as in saveSensor.
    */
   public static void insertSensor(DeviceRecord record) {
      if (record != null) {
         ContentValues values = new ContentValues();
         values.put("device_mac", record.mac);
         values.put("device_name", record.name);
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         record.headPortrait.compress(Bitmap.CompressFormat.PNG, 100, stream);
         values.put("head_portraits", stream.toByteArray());
         values.put("data_source", Integer.valueOf(record.dataSource));
         values.put("lost_data_source_connection_alarm_enable", Integer.valueOf(record.lostConnectionAlarmEnabled ? 1 : 0));
         values.put("temperature_alarm_enable", Integer.valueOf(record.temperatureAlarmEnabled ? 1 : 0));
         values.put("air_pressure_alarm_enable", Integer.valueOf(record.airPressureAlarmEnabled ? 1 : 0));
         values.put("altitude_alarm_enable", Integer.valueOf(record.altitudeAlarmEnabled ? 1 : 0));
         values.put("humidity_alarm_enable", Integer.valueOf(record.humidityAlarmEnabled ? 1 : 0));
         values.put("temperature_alarm_max", Float.valueOf(record.temperatureAlarmMax));
         values.put("temperature_alarm_min", Float.valueOf(record.temperatureAlarmMin));
         values.put("air_pressure_alarm_max", Float.valueOf(record.airPressureAlarmMax));
         values.put("air_pressure_alarm_min", Float.valueOf(record.airPressureAlarmMin));
         values.put("altitude_alarm_max", Float.valueOf(record.altitudeAlarmMax));
         values.put("altitude_alarm_min", Float.valueOf(record.altitudeAlarmMin));
         values.put("humidity_alarm_max", Float.valueOf(record.humidityAlarmMax));
         values.put("humidity_alarm_min", Float.valueOf(record.humidityAlarmMin));
         values.put("temperature_correction", Float.valueOf(record.temperatureCorrection));
         values.put("pressure_correction", Float.valueOf(record.pressureCorrection));
         values.put("altitude_correction", Float.valueOf(record.altitudeCorrection));
         values.put("humidity_correction", Float.valueOf(record.humidityCorrection));
         values.put("delete_tag", Integer.valueOf(record.deleted ? 1 : 0));

         try {
            DatabaseHelper.getDatabase().insert("dbt_tsensors", null, values);
         } catch (Exception ignored) {
         }
      }
   }

   /**
    * Returns null for a null or empty list rather than an empty array. A null element would fail
    * when it is unboxed.
    */
   public static byte[] toByteArray2(ArrayList<Byte> list) {
      if (list == null) {
         return null;
      } else {
         int size = list.size();
         if (list.size() <= 0) {
            return null;
         } else {
            byte[] bytes = new byte[size];

            for(int i = 0; i < size && i < list.size(); ++i) {
               bytes[i] = (Byte)list.get(i);
            }

            return bytes;
         }
      }
   }

   public static void sendTimeSyncCommand(String address) {
      byte[] time = longToBytes(System.currentTimeMillis());
      // Builds an 11-byte frame: bytes 0-1 hold 0x0801 big-endian, byte 2 holds 8, and bytes 3-10
      // receive the current epoch milliseconds from longToBytes through the arraycopy.
      byte[] command = new byte[]{charHighByte('\u0801'), charLowByte('\u0801'), 8, 0, 0, 0, 0, 0, 0, 0, 0};
      System.arraycopy(time, 0, command, 3, 8);
      enqueueWrite(command, address);
   }

   public static void requestSensorName(String mac) {
      // The MAC is passed twice: inside the PublishIdMessage and as the sensorMac parameter of
      // IoT_GetSensorName.
      SoapClient.call("http://soap-debug.example/MainService.asmx", "http://soap.example/", "IoT_GetSensorName", new PublishIdMessage(mac, 1), "sensorMac", mac);
   }

   /**
    * Columns are looked up by name; a null head_portraits blob keeps the default picture.
    */
   public static DeviceRecord readRecord(Cursor cursor) {
      // The cursor must already sit on a row. Integer flags count as true only when they equal 1.
      DeviceRecord record = new DeviceRecord();
      record.mac = cursor.getString(cursor.getColumnIndex("device_mac"));
      record.name = cursor.getString(cursor.getColumnIndex("device_name"));
      byte[] blob = cursor.getBlob(cursor.getColumnIndex("head_portraits"));
      record.headPortrait = blob != null ? BitmapFactory.decodeByteArray(blob, 0, blob.length) : record.headPortrait;
      record.dataSource = cursor.getInt(cursor.getColumnIndex("data_source"));
      record.lostConnectionAlarmEnabled = cursor.getInt(cursor.getColumnIndex("lost_data_source_connection_alarm_enable")) == 1;
      record.temperatureAlarmEnabled = cursor.getInt(cursor.getColumnIndex("temperature_alarm_enable")) == 1;
      record.airPressureAlarmEnabled = cursor.getInt(cursor.getColumnIndex("air_pressure_alarm_enable")) == 1;
      record.altitudeAlarmEnabled = cursor.getInt(cursor.getColumnIndex("altitude_alarm_enable")) == 1;
      record.humidityAlarmEnabled = cursor.getInt(cursor.getColumnIndex("humidity_alarm_enable")) == 1;
      record.temperatureAlarmMax = cursor.getFloat(cursor.getColumnIndex("temperature_alarm_max"));
      record.temperatureAlarmMin = cursor.getFloat(cursor.getColumnIndex("temperature_alarm_min"));
      record.airPressureAlarmMax = cursor.getFloat(cursor.getColumnIndex("air_pressure_alarm_max"));
      record.airPressureAlarmMin = cursor.getFloat(cursor.getColumnIndex("air_pressure_alarm_min"));
      record.altitudeAlarmMax = cursor.getFloat(cursor.getColumnIndex("altitude_alarm_max"));
      record.altitudeAlarmMin = cursor.getFloat(cursor.getColumnIndex("altitude_alarm_min"));
      record.humidityAlarmMax = cursor.getFloat(cursor.getColumnIndex("humidity_alarm_max"));
      record.humidityAlarmMin = cursor.getFloat(cursor.getColumnIndex("humidity_alarm_min"));
      record.temperatureCorrection = cursor.getFloat(cursor.getColumnIndex("temperature_correction"));
      record.pressureCorrection = cursor.getFloat(cursor.getColumnIndex("pressure_correction"));
      record.altitudeCorrection = cursor.getFloat(cursor.getColumnIndex("altitude_correction"));
      record.humidityCorrection = cursor.getFloat(cursor.getColumnIndex("humidity_correction"));
      record.deleted = cursor.getInt(cursor.getColumnIndex("delete_tag")) == 1;
      return record;
   }

   public static int readInt24(int offset, byte[] bytes) {
      // Unsigned 24-bit big-endian value; e.g. {0x01, 0x02, 0x03} at offset 0 gives 0x010203 =
      // 66051.
      int high = (bytes[offset] & 255) << 16 | (bytes[offset + 1] & 255) << 8;
      return bytes[offset + 2] & 255 | high;
   }

   /**
    * Adverts are taken only from devices with one of these names.
    */
   public static void addBleName(String name) {
      // Duplicate names are skipped. Nothing happens without a controller.
      if (bleManager != null && !bleManager.nameFilters.contains(name)) {
         bleManager.nameFilters.add(name);
      }
   }

   public static boolean isNotificationAllowed() {
      // Reads the app-level StringUtil.context, so that context must be set before this is called.
      return NotificationManagerCompat.from(StringUtil.context).areNotificationsEnabled();
   }
}
