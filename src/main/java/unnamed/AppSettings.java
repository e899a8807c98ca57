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
 * Static holder for the preferences, the BLE controller and byte, unit and storage helpers. As a
 * TemporalAccessor it supplies get, range and query; subclasses provide buildPath, onFailure and
 * onResult.
 */
public abstract class AppSettings implements TemporalAccessor {
   public static volatile BleController bleManager;
   public static SharedPreferences sharedPrefs;
   public static SharedPreferences settingsPrefs;
   public static SharedPreferences deviceCachePrefs;
   public static BleState bleState;

   public AppSettings() {
   }

   public AppSettings(int kind) {
   }

   /**
    * Returns the first row for the mac, or null when there is none or the query throws.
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
    * Calendar fields 1, 2 and 5 are year, month and day of month; 11 to 14 are hour of day,
    * minute, second and millisecond. The result is a new instance in the default time zone, so the
    * input's own zone is not carried over.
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
    * Same fields as endOfDay, set to midnight with zero milliseconds.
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

   /**
    * An empty string deletes the record file instead of writing an empty value; locales must not
    * be null. Mode 0 replaces any earlier file content.
    */
   public static void saveAppLocales(Context context, String locales) {
      if (locales.equals("")) {
         context.deleteFile("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
      } else {
         FileOutputStream stream;
         try {
            stream = context.openFileOutput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file", 0);
         } catch (FileNotFoundException e) {
            Log.w("AppLocalesStorageHelper", "Storing App Locales : FileNotFoundException: Cannot open file androidx.appcompat.app.AppCompatDelegate.application_locales_record_file for writing ");
            return;
         }

         XmlSerializer serializer = Xml.newSerializer();

         try {
            serializer.setOutput(stream, (String)null);
            serializer.startDocument("UTF-8", true);
            serializer.startTag((String)null, "locales");
            serializer.attribute((String)null, "application_locales", locales);
            serializer.endTag((String)null, "locales");
            serializer.endDocument();
            Log.d("AppLocalesStorageHelper", "Storing App Locales : app-locales: " + locales + " persisted successfully.");
         } catch (Exception e) {
            Log.w("AppLocalesStorageHelper", "Storing App Locales : Failed to persist app-locales: " + locales, e);
         } finally {
            // Write failures are only logged; the stream is closed either way.
            if (stream != null) {
               try {
                  stream.close();
               } catch (IOException ignored) {
               }
            }
         }

      }
   }

   /**
    * "window" is the window service name; returns 0 when that service is unavailable.
    */
   public static int getScreenWidth(Context context) {
      WindowManager windowManager = (WindowManager)context.getSystemService("window");
      DisplayMetrics metrics = new DisplayMetrics();
      int width = 0;
      if (windowManager != null) {
         windowManager.getDefaultDisplay().getMetrics(metrics);
         width = metrics.widthPixels;
      }

      return width;
   }

   public static ColorStateList loadColorStateList(Context context, int resId) {
      Resources resources = context.getResources();
      Resources.Theme theme = context.getTheme();
      ColorCacheKey key = new ColorCacheKey(resources, theme);
      ColorStateList cached = null;
      synchronized (ColorStateListCache.lock) {
         SparseArray entries = (SparseArray)ColorStateListCache.caches.get(key);
         if (entries != null && entries.size() > 0) {
            ColorCacheEntry entry = (ColorCacheEntry)entries.get(resId);
            if (entry != null) {
               // A cached list is reused only while both the configuration and the theme are
               // unchanged; a stale entry is dropped so the list is rebuilt below.
               if (entry.configuration.equals(resources.getConfiguration())
                     && (theme == null && entry.themeHash == 0 || theme != null && entry.themeHash == theme.hashCode())) {
                  cached = entry.value;
               } else {
                  entries.remove(resId);
               }
            }
         }
      }

      if (cached != null) {
         return cached;
      }

      // One TypedValue per thread is reused for lookups instead of allocating one per call.
      ThreadLocal tempValue = ColorStateListCache.tempTypedValue;
      TypedValue value = (TypedValue)tempValue.get();
      if (value == null) {
         value = new TypedValue();
         tempValue.set(value);
      }

      ColorStateList list = null;
      resources.getValue(resId, value, true);
      int type = value.type;
      // Plain color values are left to the framework; only XML resources are inflated here
      if (type < 28 || type > 31) {
         XmlResourceParser xml = resources.getXml(resId);
         try {
            list = ColorStateListInflater.inflate(resources, xml, theme);
         } catch (Exception e) {
            Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
         }
      }

      // Only lists inflated here are cached; framework fallback results are not. Inflation runs
      // outside the lock, so two threads may inflate the same id.
      if (list != null) {
         synchronized (ColorStateListCache.lock) {
            WeakHashMap caches = ColorStateListCache.caches;
            SparseArray entries = (SparseArray)caches.get(key);
            if (entries == null) {
               entries = new SparseArray<>();
               caches.put(key, entries);
            }

            entries.append(resId, new ColorCacheEntry(list, key.resources.getConfiguration(), theme));
         }
      } else {
         list = ColorStateListApi23.getColorStateList(resources, resId, theme);
      }

      return list;
   }

   /**
    * Does nothing without a manager; a handler already registered is not added twice.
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
    * Reads at most length bytes from offset, stopping early at the array end. Zero bytes are
    * skipped rather than ending the string, and every other byte becomes the char with the same
    * 0..255 code. An offset at or past the end gives "".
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
    * Assumes bleManager is set; the request is only appended to the queue.
    */
   public static void enqueueWrite(byte[] payload, String address) {
      WriteQueue queue = bleManager.writeQueue;
      WriteRequest request = new WriteRequest();
      request.address = address;
      request.payload = payload;
      queue.requests.add(request);
   }

   /**
    * Rebuilds a double from two 4-byte groups: the group at offset holds the low 32 bits, the one
    * at offset + 4 the high 32 bits including the sign. The sign bit is stripped before combining
    * and applied afterwards by negation, which gives the same value as decoding all 64 bits at
    * once.
    */
   public static double readDouble(int offset, byte[] bytes) {
      int low = StringUtil.bytesToInt(bytes[offset], bytes[offset + 1], bytes[offset + 2], bytes[offset + 3]);
      int high = StringUtil.bytesToInt(bytes[offset + 4], bytes[offset + 5], bytes[offset + 6], bytes[offset + 7]);
      boolean negative = (0x80000000 & high) != 0;
      long lowLong = low;
      // A negative low word is made unsigned by adding 2^32, so -1 becomes 4294967295 before the
      // shifted high word is added.
      double value = Double.longBitsToDouble((high & 0x7fffffff) * 4294967296L
            + (low < 0 ? lowLong + 4294967296L : lowLong));
      if (negative) {
         return -value;
      }
      return value;
   }

   /**
    * Grows tenfold for each 43 units of |rssi| above 50: -50 gives 1 and -93 gives 10. Only the
    * magnitude of rssi is used.
    */
   public static double rssiToDistance(int rssi) {
      int reference = Math.abs(-50);
      return Math.pow(10.0D, (Math.abs(rssi) - reference) / 43.0F);
   }

   public static Drawable loadDrawable(Context context, int resId) {
      return DrawableResolver.getInstance().getDrawable(context, resId);
   }

   /**
    * Returns null for a null or empty array. Each byte becomes two lowercase hex digits, with the
    * separator only between bytes: {0x0A, 0xFF} with ":" gives "0a:ff". offset + length must stay
    * within the array.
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
    * Stretch distance is only available from API 31; earlier versions report 0.
    */
   public static float getEdgeEffectDistance(EdgeEffect effect) {
      float distance;
      if (Build.VERSION.SDK_INT >= 31) {
         distance = EdgeEffectCompat.getDistance(effect);
      } else {
         distance = 0.0F;
      }

      return distance;
   }

   @Override
   public int get(TemporalField field) {
      return this.range(field).checkValidIntValue(this.getLong(field), field);
   }

   /**
    * Big-endian; a null Integer throws on unboxing.
    */
   public static byte[] intToBytes(Integer value) {
      return new byte[]{(byte)(value >> 24 & 255), (byte)(value >> 16 & 255), (byte)(value >> 8 & 255), (byte)(value & 255)};
   }

   /**
    * Rounds half up: 10 dp at density 2.75 is 27.5, giving 28 px.
    */
   public static int dpToPx(Context context, float dp) {
      return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5F);
   }

   /**
    * 36.6 °C gives 97.88 °F after rounding to two decimals.
    */
   public static float celsiusToFahrenheit(float celsius) {
      return roundToTwoDecimals(celsius * 1.8F + 32.0F);
   }

   public static void logDeviceBrand() {
      Log.e("DeviceBrand", "手机厂商：" + Build.BRAND);
   }

   /**
    * Big-endian: shifting left by k and then right by 56 isolates one byte, so 0x0102030405060708
    * becomes {1, 2, 3, 4, 5, 6, 7, 8}.
    */
   public static byte[] longToBytes(long value) {
      return new byte[]{(byte)((int)(value >> 56) & 255), (byte)((int)(value << 8 >> 56) & 255), (byte)((int)(value << 16 >> 56) & 255), (byte)((int)(value << 24 >> 56) & 255), (byte)((int)(value << 32 >> 56) & 255), (byte)((int)(value << 40 >> 56) & 255), (byte)((int)(value << 48 >> 56) & 255), (byte)((int)(value << 56 >> 56) & 255)};
   }

   /**
    * Updates the row with the same mac, or inserts a new one when none exists or the lookup
    * throws. headPortrait must not be null, since both paths compress it.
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
         // PNG is lossless, so the quality argument has no effect.
         record.headPortrait.compress(Bitmap.CompressFormat.PNG, 100, stream);
         // The order must match the placeholders in the update statement, with mac last for the
         // where clause. Booleans are stored as 1 and 0, and readRecord counts only 1 as true.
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
            Log.d("SensorLog", e.getMessage() != null ? e.getMessage() : "SQL异常");
         }
      } else {
         insertSensor(record);
      }
   }

   /**
    * Reads a big-endian 64-bit value from bytes[3] to bytes[10], the same positions
    * sendTimeSyncCommand fills. The array must hold at least 11 bytes.
    */
   public static long readLong(byte[] bytes) {
      return (long)(bytes[3] & 255) << 56 | (long)(bytes[4] & 255) << 48 | (long)(bytes[5] & 255) << 40 | (long)(bytes[6] & 255) << 32 | (long)(bytes[7] & 255) << 24 | (long)(bytes[8] & 255) << 16 | (long)(bytes[9] & 255) << 8 | (long)(bytes[10] & 255);
   }

   /**
    * True on API 33 and later, and on API 32 preview builds whose codename sorts at or after
    * "TIRAMISU". "REL" marks a release build, which never counts as a preview.
    */
   public static boolean isAtLeastT() {
      int sdk = Build.VERSION.SDK_INT;
      if (sdk >= 33) {
         return true;
      }

      if (sdk >= 32) {
         String codename = Build.VERSION.CODENAME;
         if (!"REL".equals(codename)) {
            Locale locale = Locale.ROOT;
            if (codename.toUpperCase(locale).compareTo("Tiramisu".toUpperCase(locale)) >= 0) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Big-endian: bytes[offset] is the high byte.
    */
   public static char readChar(int offset, byte[] bytes) {
      return (char)((bytes[offset] & 255) << 8 | bytes[offset + 1] & 255);
   }

   /**
    * Unknown macs get a new BeaconInfo, which is cached only when its mac is non-empty; otherwise
    * the flag is set on an object that is not stored.
    */
   public static void setAutoConnect(String mac, boolean autoConnect) {
      if (bleManager != null) {
         BleController controller = bleManager;
         BeaconInfo info;
         if (controller.scanner.peripherals.find(mac) != null) {
            info = controller.scanner.peripherals.find(mac);
         } else {
            BeaconInfo created = new BeaconInfo(mac);
            CachedPeripherals peripherals = controller.scanner.peripherals;
            String address = created.mac;
            if (address != null && !address.isEmpty()) {
               peripherals.byMac.put(created.mac, created);
            }

            info = created;
         }

         info.autoConnect = autoConnect;
      }

   }

   /**
    * Ignored until both the manager and its sync context exist.
    */
   public static void setSessionWindow(long start, long end) {
      if (bleManager != null && bleManager.syncContext != null) {
         bleManager.syncContext.sessionStart = start;
         bleManager.syncContext.sessionEnd = end;
      }

   }

   public static byte charHighByte(char value) {
      byte[] bytes = new byte[]{(byte)((value & '\uff00') >> 8), (byte)(value & 255)};
      return bytes[0];
   }

   /**
    * Clears autoConnect and marks the device Disconnecting before closing the link. Without
    * BLUETOOTH_CONNECT on API 31 and later it only requests the permission and returns, leaving
    * the state at Disconnecting. The delayed task runs 100 ms after the state has been set to
    * Disconnected.
    */
   public static void disconnectDevice(String mac) {
      if (bleManager != null) {
         BeaconInfo info = bleManager.scanner.peripherals.find(mac);
         if (info != null) {
            info.autoConnect = false;
            info.setState(ConnectionState.Disconnecting);
            if (info.gatt != null) {
               if (Build.VERSION.SDK_INT >= 31 && PermissionChecker.checkSelfPermission(StringUtil.appContext, "android.permission.BLUETOOTH_CONNECT") != 0) {
                  ViewUtils.requestPermission(0, "android.permission.BLUETOOTH_CONNECT");
                  return;
               }

               info.gatt.disconnect();
            }

            (new Handler(Looper.getMainLooper())).postDelayed(new DelayedDisconnect(info, 0), 100L);
            info.setState(ConnectionState.Disconnected);
         }
      }

   }

   /**
    * Maps rssi linearly onto 0..5: -110 gives 0, -65 gives 5, and -88 gives round(2.44) = 2.
    * Values beyond either end are clamped.
    */
   public static int rssiToLevel(int rssi) {
      int level = Math.round((rssi + 110) / 45.0F * 5.0F);
      if (level > 5) {
         return 5;
      }

      return level < 0 ? 0 : level;
   }

   /**
    * Before API 31 the pull is applied and the whole delta is reported as consumed.
    */
   public static float pullEdgeEffect(EdgeEffect effect, float deltaDistance, float displacement) {
      if (Build.VERSION.SDK_INT >= 31) {
         return EdgeEffectCompat.onPullDistance(effect, deltaDistance, displacement);
      }

      EdgeEffectLegacy.onPull(effect, deltaDistance, displacement);
      return deltaDistance;
   }

   /**
    * Returns null when no system app provides the emoji font or its package cannot be found. Every
    * signing certificate of that package goes into a single certificate set.
    */
   public static EmojiCompatConfig createEmojiConfig(Context context) {
      EmojiConfigHelper helper;
      if (Build.VERSION.SDK_INT >= 28) {
         helper = new EmojiConfigHelperApi28(15);
      } else {
         helper = new EmojiConfigHelper(15);
      }

      PackageManager packageManager = context.getPackageManager();
      ViewUtils.checkNotNull(packageManager, "Package manager required to locate emoji font provider");
      Iterator<ResolveInfo> iterator = packageManager.queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0).iterator();

      // The first provider that belongs to a system app
      ProviderInfo provider = null;
      while(iterator.hasNext()) {
         ProviderInfo candidate = iterator.next().providerInfo;
         if (candidate == null) {
            continue;
         }

         ApplicationInfo applicationInfo = candidate.applicationInfo;
         // Flag 1 is ApplicationInfo.FLAG_SYSTEM.
         if (applicationInfo != null && (applicationInfo.flags & 1) == 1) {
            provider = candidate;
            break;
         }
      }

      FontRequest request = null;
      if (provider != null) {
         try {
            String authority = provider.authority;
            String packageName = provider.packageName;
            Signature[] signatures = helper.getSigningSignatures(packageManager, packageName);
            ArrayList<byte[]> certificates = new ArrayList<>();
            int count = signatures.length;

            for(int i = 0; i < count; ++i) {
               certificates.add(signatures[i].toByteArray());
            }

            List<List<byte[]>> certificateSets = Collections.singletonList(certificates);
            request = new FontRequest(authority, packageName, "emojicompat-emoji-font", certificateSets);
         } catch (PackageManager.NameNotFoundException e) {
            Log.wtf("emoji2.text.DefaultEmojiConfig", e);
         }
      }

      EmojiCompatConfig config;
      if (request != null) {
         config = new EmojiCompatConfig(new FontRequestLoader(context, request));
      } else {
         config = null;
      }

      return config;
   }

   /**
    * Returns "" when the file is missing or holds no value, and deletes the file in the latter
    * case so later reads take the not-found path.
    */
   public static String loadAppLocales(Context context) {
      FileInputStream stream;
      try {
         stream = context.openFileInput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
      } catch (FileNotFoundException e) {
         Log.w("AppLocalesStorageHelper", "Reading app Locales : Locales record file not found: androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
         return "";
      }

      String locales = "";

      try {
         XmlPullParser parser = Xml.newPullParser();
         parser.setInput(stream, "UTF-8");
         int depth = parser.getDepth();

         while(true) {
            int type = parser.next();
            // Pull parser event 1 is END_DOCUMENT, 3 is END_TAG and 4 is TEXT; the loop stops at
            // the first "locales" start tag.
            if (type == 1) {
               break;
            }

            if (type == 3 && parser.getDepth() <= depth) {
               break;
            }

            if (type != 3 && type != 4 && parser.getName().equals("locales")) {
               locales = parser.getAttributeValue((String)null, "application_locales");
               break;
            }
         }
      } catch (XmlPullParserException | IOException e) {
         Log.w("AppLocalesStorageHelper", "Reading app Locales : Unable to parse through file :androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException ignored) {
            }
         }

      }

      if (!locales.isEmpty()) {
         Log.d("AppLocalesStorageHelper", "Reading app Locales : Locales read from file: androidx.appcompat.app.AppCompatDelegate.application_locales_record_file , appLocales: " + locales);
         return locales;
      } else {
         context.deleteFile("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file");
         return locales;
      }
   }

   /**
    * Adds 0.5 and truncates toward zero, so positive values round half up: 97.875 becomes 97.88.
    * Negative values move toward zero instead: -1.234 becomes -1.22.
    */
   public static float roundToTwoDecimals(float value) {
      return (int)(float)(value * 100.0F + 0.5D) / 100.0F;
   }

   /**
    * Writes each entry as key=value followed by a semicolon, in HashMap iteration order: {a=1}
    * gives "a=1;". Keys must be Strings.
    */
   public static String mapToString(HashMap map) {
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
      byte[] bytes = new byte[]{(byte)((value & '\uff00') >> 8), (byte)(value & 255)};
      return bytes[1];
   }

   public static BeaconInfo findDevice(String mac) {
      return bleManager != null ? bleManager.scanner.peripherals.find(mac) : null;
   }

   public static void findRootView(EditorInfo info, InputConnection connection, TextView view) {
      if (connection != null && info.hintText == null) {
         // Walks up to the outermost view; the result is not used
         for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
         }
      }

   }

   /**
    * Unlike most helpers here, this assumes bleManager is set. A zero timeout moves a sync context
    * in state 5 or 6 to state 4.
    */
   public static void setSyncTimeout(long timeout) {
      SyncRequestContext sync = bleManager.syncContext;
      if (sync != null) {
         sync.timeout = timeout;
         if (timeout == 0L) {
            int state = sync.state;
            if (state == 5 || state == 6) {
               sync.setState(4, false);
            }
         }
      }
   }

   /**
    * A null record is ignored and insert errors are swallowed.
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
    * Null or empty input gives null rather than an empty array; a null element throws on unboxing.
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

   /**
    * Builds an 11-byte command: bytes 0 and 1 are the char 0x0801 split big-endian (0x08, 0x01),
    * byte 2 is 8, and bytes 3 to 10 carry the current time in epoch milliseconds, big-endian. The
    * command is only queued here.
    */
   public static void sendTimeSyncCommand(String address) {
      byte[] time = longToBytes(System.currentTimeMillis());
      byte[] command = new byte[]{charHighByte('\u0801'), charLowByte('\u0801'), 8, 0, 0, 0, 0, 0, 0, 0, 0};
      System.arraycopy(time, 0, command, 3, 8);
      enqueueWrite(command, address);
   }

   public static String formatIntPair(int first, int second) {
      return ByteFormatter.format(first, second);
   }

   /**
    * Returns false when a directory listing comes back null. Every child is still visited after an
    * earlier failure, because the recursive call comes before && success.
    */
   public static boolean deleteRecursively(File file) {
      if (file.isDirectory()) {
         File[] children = file.listFiles();
         if (children == null) {
            return false;
         }

         boolean success = true;
         for (File child : children) {
            success = deleteRecursively(child) && success;
         }

         return success;
      }

      file.delete();
      return true;
   }

   @Override
   public ValueRange range(TemporalField field) {
      if (field instanceof ChronoField) {
         if (this.isSupported(field)) {
            return ((ChronoField)field).valueRange;
         } else {
            throw new UnsupportedTemporalException(StringConcat.concatValue("Unsupported field: ", field));
         }
      } else {
         return field.rangeRefinedBy(this);
      }
   }

   public static void requestSensorName(String mac) {
      SoapClient.call("http://soap-debug.example/MainService.asmx", "http://soap.example/", "IoT_GetSensorName", new PublishIdMessage(mac, 1), "sensorMac", mac);
   }

   /**
    * Writes the IEEE 754 bits of the value little-endian: out[offset] gets the lowest byte and
    * out[offset + 7] the highest. The array needs room for 8 bytes from offset.
    */
   public static void writeDouble(double value, byte[] out, int offset) {
      long bits = Double.doubleToLongBits(value);
      out[offset] = (byte)(int)(0xffL & bits);
      out[offset + 1] = (byte)(int)((0xff00L & bits) >> 8);
      out[offset + 2] = (byte)(int)((0xff0000L & bits) >> 16);
      // The wider mask here and the sign-extending shift on the top byte do no harm, because the
      // byte cast keeps only the low 8 bits.
      out[offset + 3] = (byte)(int)((~0xffffffL & bits) >> 24);
      out[offset + 4] = (byte)(int)((0xff00000000L & bits) >> 32);
      out[offset + 5] = (byte)(int)((0xff0000000000L & bits) >> 40);
      out[offset + 6] = (byte)(int)((0xff000000000000L & bits) >> 48);
      out[offset + 7] = (byte)(int)((bits & ~0xffffffffffffffL) >> 56);
   }

   /**
    * Columns are looked up by name; a null head_portraits blob leaves headPortrait null.
    */
   public static DeviceRecord readRecord(Cursor cursor) {
      DeviceRecord record = new DeviceRecord();
      record.mac = cursor.getString(cursor.getColumnIndex("device_mac"));
      record.name = cursor.getString(cursor.getColumnIndex("device_name"));
      byte[] blob = cursor.getBlob(cursor.getColumnIndex("head_portraits"));
      record.headPortrait = blob != null ? BitmapFactory.decodeByteArray(blob, 0, blob.length) : null;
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

   /**
    * Samples a dimensionX by dimensionY grid from the image, taking each cell at its center (x +
    * 0.5, y + 0.5) mapped through the transform. Non-positive dimensions are rejected before any
    * work.
    */
   public static BitGrid sampleGrid(BitGrid image, int dimensionX, int dimensionY, ProjectiveTransform transform) throws SamplingException {
      if (dimensionX <= 0 || dimensionY <= 0) {
         throw SamplingException.getInstance();
      }

      BitGrid bits = new BitGrid(dimensionX, dimensionY);
      int length = dimensionX * 2;
      float[] points = new float[length];
      for (int y = 0; y < dimensionY; y++) {
         float rowCenter = y + 0.5F;
         for (int x = 0; x < length; x += 2) {
            // Integer division pairs index x with column x / 2, so the row's x coordinates are
            // 0.5, 1.5, 2.5 and so on.
            points[x] = x / 2 + 0.5F;
            points[x + 1] = rowCenter;
         }

         // Map the row's sample points through the perspective transform
         float a11 = transform.a11;
         float a12 = transform.a12;
         float a13 = transform.a13;
         float a21 = transform.a21;
         float a22 = transform.a22;
         float a23 = transform.a23;
         float a31 = transform.a31;
         float a32 = transform.a32;
         float a33 = transform.a33;
         int max = length - 1;
         for (int i = 0; i < max; i += 2) {
            float pointX = points[i];
            float pointY = points[i + 1];
            float denominator = a23 * pointY + a13 * pointX + a33;
            points[i] = (a21 * pointY + a11 * pointX + a31) / denominator;
            points[i + 1] = (pointY * a22 + pointX * a12 + a32) / denominator;
         }

         int width = image.width;
         int height = image.height;

         // Pull points lying one pixel outside the image back onto its border, from the start
         boolean nudged = true;
         for (int i = 0; i < max && nudged; i += 2) {
            int pointX = (int)points[i];
            int pointY = (int)points[i + 1];
            if (pointX < -1 || pointX > width || pointY < -1 || pointY > height) {
               throw SamplingException.getInstance();
            }

            nudged = false;
            if (pointX == -1) {
               points[i] = 0.0F;
               nudged = true;
            } else if (pointX == width) {
               points[i] = width - 1;
               nudged = true;
            }

            if (pointY == -1) {
               points[i + 1] = 0.0F;
               nudged = true;
            } else if (pointY == height) {
               points[i + 1] = height - 1;
               nudged = true;
            }
         }

         // Same again from the end
         nudged = true;
         for (int i = length - 2; i >= 0 && nudged; i -= 2) {
            int pointX = (int)points[i];
            int pointY = (int)points[i + 1];
            if (pointX < -1 || pointX > width || pointY < -1 || pointY > height) {
               throw SamplingException.getInstance();
            }

            nudged = false;
            if (pointX == -1) {
               points[i] = 0.0F;
               nudged = true;
            } else if (pointX == width) {
               points[i] = width - 1;
               nudged = true;
            }

            if (pointY == -1) {
               points[i + 1] = 0.0F;
               nudged = true;
            } else if (pointY == height) {
               points[i + 1] = height - 1;
               nudged = true;
            }
         }

         // Any ArrayIndexOutOfBoundsException from image.get is reported as a SamplingException,
         // like the other sampling failures.
         for (int i = 0; i < length; i += 2) {
            try {
               if (image.get((int)points[i], (int)points[i + 1])) {
                  bits.set(i / 2, y);
               }
            } catch (ArrayIndexOutOfBoundsException e) {
               throw SamplingException.getInstance();
            }
         }
      }

      return bits;
   }

   public static void require(String message, boolean condition) {
      if (!condition) {
         throw new VerifyException(message);
      }
   }

   /**
    * Prints the stack trace before throwing, unlike require.
    */
   public static void requireState(boolean condition) {
      if (!condition) {
         VerifyException e = new VerifyException();
         e.printStackTrace();
         throw e;
      }
   }

   /**
    * Unsigned big-endian 24-bit value: {0x01, 0x02, 0x03} gives 66051.
    */
   public static int readInt24(int offset, byte[] bytes) {
      int high = (bytes[offset] & 255) << 16 | (bytes[offset + 1] & 255) << 8;
      return bytes[offset + 2] & 255 | high;
   }

   @Override
   public Object query(TemporalQuery query) {
      if (query != PermissionChecker.zoneIdQuery && query != PermissionChecker.chronologyQuery && query != PermissionChecker.precisionQuery) {
         return query.queryFrom(this);
      }

      return null;
   }

   public abstract void buildPath(PathBuilder path, float start, float end);

   public abstract void onFailure(Throwable error);

   public abstract void onResult(ResultPayload result);
}
