/*
 * Runs as a long-lived foreground service that reacts to sensor readings, device replies and
 * connection changes, and raises local alarms. Scan readings go through processMeasurement, which
 * applies each saved device's offsets, stores them and turns the alarm on or off through
 * setAlarmActive. Device replies reach onDataReceived as a 16-bit header plus a sub-type byte, and
 * each header/sub-type pair is handled in its own branch: toasts, state maps, clock checks or
 * database rows. onCreate must run before the other callbacks, since it builds the alarm player,
 * the vibrator and the MQTT manager they use. onDestroy unregisters every listener and releases
 * the player.
 */
package cn.dalbenor.tsensor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.sqlite.SQLiteClosable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import cn.dalbenor.tsensor.activity.Activity_Main;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import unnamed.AlarmCompletionListener;
import unnamed.AlarmErrorListener;
import unnamed.AlarmRingtone;
import unnamed.AlarmSettings;
import unnamed.AppContext;
import unnamed.BleScanner;
import unnamed.ChannelCompat;
import unnamed.DataDatabase;
import unnamed.DataTables;
import unnamed.DeviceEventListener;
import unnamed.DeviceEvents;
import unnamed.DeviceInfo;
import unnamed.DeviceListener;
import unnamed.DeviceStore;
import unnamed.DisconnectCallback;
import unnamed.EventTypes;
import unnamed.FirmwareLookup;
import unnamed.ForegroundCompat;
import unnamed.LocalBinder;
import unnamed.MainThreadTask;
import unnamed.Measurement;
import unnamed.MeasurementStore;
import unnamed.MqttManager;
import unnamed.NotificationTask;
import unnamed.Protocol;
import unnamed.PublishIdCallback;
import unnamed.RefreshState;
import unnamed.SavedDevice;
import unnamed.SensorCodec;
import unnamed.UploadProgress;

/**
 * Registered as a listener on the MQTT manager and DeviceEvents in onCreate, and on the BLE
 * scanner in onStartCommand, so it receives both data frames and device events.
 */
public class MainService extends Service implements DeviceEventListener, DeviceListener {
    /**
     * Set to the running service in onCreate and never cleared here.
     */
    public static MainService instance;
    public final LocalBinder binder = new LocalBinder();
    // Posts the retries of onStartCommand's registration.
    public final Handler retryHandler = new Handler(Looper.getMainLooper());
    /**
     * Created in onCreate and set to null in onDestroy, so it is null whenever no service is
     * running.
     */
    public static MqttManager mqttManager;

    /**
     * Maps a device key to the 32-bit publish id from its header 8 / sub-type 5 reply; read by
     * acknowledgePublish.
     */
    public static final HashMap<String, Integer> publishIds = new HashMap<>();
    /**
     * Last status byte reported by each device in a header 2057 / sub-type 1 frame.
     */
    public static final HashMap<String, Byte> deviceStates = new HashMap<>();

    /**
     * Per-device progress of a batch upload; the header 2055 branch only updates entries that
     * already exist and never adds any.
     */
    public static final HashMap<String, UploadProgress> sessionCounters = new HashMap<>();
    public static final HashMap registry = new HashMap<>();
    public static final HashMap listeners = new HashMap<>();

    /**
     * Gates the DeviceEvents type 7 posts in processMeasurement.
     */
    public static boolean recordingEnabled = false;

    public MediaPlayer alarmPlayer;
    public Vibrator vibrator;
    /**
     * Keys of devices whose alarm is currently on; a key appears at most once because
     * setAlarmActive checks contains before adding.
     */
    public final ArrayList<String> activeAlarms = new ArrayList<>();

    /**
     * Key of the device whose alarm last started the shared player; only that key can stop it.
     */
    public String playingKey;

    /**
     * Does nothing unless a publish id has already been stored for the serial; otherwise it passes
     * the id and a PublishIdCallback for that serial to FirmwareLookup.
     */
    public static void acknowledgePublish(String serial) {
        if (publishIds.containsKey(serial)) {
            Integer number = publishIds.get(serial);
            if (number != null) {
                FirmwareLookup.query(number, new PublishIdCallback(serial, 4));
            }
        }
    }

    /**
     * Dispatches a device frame by its first two bytes, read as a 16-bit header, and by the third
     * byte as a sub-type. Frames shorter than 2 bytes are dropped. A 2-byte frame gets sub-type 0.
     * Each branch checks the length it needs before it indexes, returns when done, and ignores
     * frames that are too short.
     */
    @Override
    public final void onDataReceived(byte[] data, String key) {
        if (data == null || data.length < 2) {
            return;
        }
        int header = Protocol.readUInt16(0, data);
        // With exactly 2 bytes the sub-type falls back to 0, so a header 2055 frame of that length
        // takes the end-of-upload branch.
        byte subType = data.length >= 3 ? data[2] : 0;

        if (header == 8 && subType == 5) {
            if (data.length < 4) {
                return;
            }
            byte code = data[3];
            if (code == 0 && data.length >= 8) {
                // Big-endian 32-bit id from bytes 4 to 7. For example 00 00 01 02 gives 256 + 2 =
                // 258. Each byte is masked with 0xFF so that bytes of 0x80 and above are not
                // sign-extended.
                int seq = ((data[4] & 0xFF) << 24) + ((data[5] & 0xFF) << 16) + ((data[6] & 0xFF) << 8) + (data[7] & 0xFF);
                publishIds.put(key, seq);
                DeviceEvents.post(12, key);
                // The id is stored before acknowledgePublish is called, because that method does
                // nothing for serials missing from publishIds.
                acknowledgePublish(key);
            } else if (code == 1) {
                Toast.makeText(getApplicationContext(), "Device rejects to provide firmware publish id.", Toast.LENGTH_LONG).show();
            }
            return;
        }

        if (header == 2057 && subType == 1) {
            if (data.length < 4) {
                return;
            }
            Byte status = data[3];
            deviceStates.put(key, status);
            // Flags the UI refresh state so the new status is picked up.
            RefreshState.dirty = true;
            return;
        }

        if (header == 2060 && subType == 8) {
            if (data.length < 11) {
                return;
            }
            long serverTime = Protocol.readTime(data);
            long deviceTime = System.currentTimeMillis();
            long diff = serverTime - deviceTime;
            long absDiff = Math.abs(diff);
            // The device clock is only resynced when it is off by 5 s or more either way: a diff
            // of -4999 ms is left alone, while 5000 or -5000 triggers syncClock.
            if (absDiff >= 5000) {
                Protocol.syncClock(key);
            }
            if (AppContext.debug) {
                if (absDiff >= 5000) {
                    // In debug builds a large offset also plays the default alarm ringtone, and a
                    // MainThreadTask holding that ringtone is posted 16 s later.
                    Ringtone r = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                    r.play();
                    new Handler(Looper.getMainLooper()).postDelayed(new MainThreadTask(9, r), 16000L);
                }
                Toast.makeText(this, "[D] Device clock: " + diff + " ms", Toast.LENGTH_LONG).show();
                Log.d("SENSOR_LOG", String.format(Locale.getDefault(), "GMT TIME OFFSET : %d", diff));
            }
            return;
        }

        if (header == 2050 && subType == 1) {
            if (data.length < 4) {
                return;
            }
            byte code = data[3];
            if (code == 0) {
                Toast.makeText(this, getString(R.string.mqtt_time_synced, key), Toast.LENGTH_LONG).show();
            } else if (code == 1) {
                Toast.makeText(this, "Device refuses to synchronize clock.", Toast.LENGTH_LONG).show();
            }
            return;
        }

        // Batch upload of stored records
        if (header == 2055) {
            // The counter may be null when no upload session was registered for this key; the
            // increments below are then skipped, but the rows are still stored.
            UploadProgress counter = sessionCounters.get(key);

            // Sub-type 0x0C is a temperature/humidity record needing 15 bytes: the time is read
            // from the frame, temperature is in bytes 11 and 12, and humidity is in bytes 13 and
            // 14.
            if (subType == 0x0C && data.length >= 15) {
                long ts = Protocol.readTime(data);
                Date date = new Date(ts);
                float measurement = SensorCodec.decodeTemperature(data[11], data[12]);
                float humidity = SensorCodec.decodeHumidity(data[13], data[14]);

                SavedDevice station = DeviceStore.find(key);
                // The saved device's calibration offsets are added before storing. A device that
                // is not saved gets raw values.
                if (station != null) {
                    measurement += station.temperatureOffset;
                    humidity += station.humidityOffset;
                }

                String table = DataTables.tableName(key);
                ContentValues values = new ContentValues();
                values.put("data_temperature", String.valueOf(measurement));
                // A humidity record carries no pressure or altitude, so those columns are filled
                // with -9999.0, the same filler the other record type uses for humidity.
                values.put("data_air_pressure", String.valueOf(-9999.0F));
                values.put("data_altitude", String.valueOf(-9999.0F));
                values.put("data_humidity", String.valueOf(humidity));
                values.put("data_time", DataTables.timeFormat.format(date));
                DataDatabase.get().insert(table, null, values);
                if (counter != null) {
                    counter.received++;
                }
                DeviceEvents.post(14, key);
                Log.d("SENSOR_LOG", String.format(Locale.getDefault(), "%s, 温度：%.2f，湿度%.2f%%RH",
                        new SimpleDateFormat("批量上报数据：yyyy年MM月dd日 HH:mm:ss SSS", Locale.getDefault()).format(date),
                        measurement, humidity));
            } else if (subType == 0x11 && data.length >= 20) {
                long ts = Protocol.readTime(data);
                Date date = new Date(ts);
                float temperatureValue = BleScanner.decode24(data[11], data[12], data[13]);
                float pressureValue = BleScanner.decode24(data[14], data[15], data[16]);
                float altitudeValue = BleScanner.decode24(data[17], data[18], data[19]);

                SavedDevice station = DeviceStore.find(key);
                if (station != null) {
                    temperatureValue += station.temperatureOffset;
                    pressureValue += station.pressureOffset;
                    altitudeValue += station.altitudeOffset;
                }

                String table = DataTables.tableName(key);
                ContentValues values = new ContentValues();
                values.put("data_temperature", String.valueOf(temperatureValue));
                values.put("data_air_pressure", String.valueOf(pressureValue));
                values.put("data_altitude", String.valueOf(altitudeValue));
                values.put("data_humidity", String.valueOf(-9999.0F));
                values.put("data_time", DataTables.timeFormat.format(date));
                DataDatabase.get().insert(table, null, values);
                if (counter != null) {
                    counter.received++;
                }
                DeviceEvents.post(14, key);
            } else if (subType == 0x00) {
                Toast.makeText(this, "数据上报完毕", Toast.LENGTH_LONG).show();
                if (counter != null) {
                    counter.received = counter.total;
                }
                DeviceEvents.post(15, key);
                DataDatabase.get().beginTransaction();
                DataDatabase.get().setTransactionSuccessful();
                DataDatabase.get().endTransaction();
                // The cached database handle is closed and the field is set to null once the
                // upload has ended.
                SQLiteClosable closable = DataDatabase.cached;
                if (closable != null) {
                    closable.close();
                    DataDatabase.cached = null;
                }
            } else {
                Toast.makeText(this, "数据上报长度错误", Toast.LENGTH_LONG).show();
            }

            try {
                Thread.sleep(1L);
            } catch (Exception ignored) {
            }
            return;
        }

        // Header 6 reports the outcome of a parameter write: codes 0, 1 and 2 each get their own
        // toast, and other codes are ignored.
        if (header == 6) {
            if (data.length < 4) {
                return;
            }
            byte code = data[3];
            if (code == 0) {
                Toast.makeText(this, R.string.mqtt_params_saved, Toast.LENGTH_LONG).show();
            } else if (code == 2) {
                Toast.makeText(this, "发送的参数错误，拒绝保存", Toast.LENGTH_LONG).show();
            } else if (code == 1) {
                Toast.makeText(this, "设备拒绝保存新参数", Toast.LENGTH_LONG).show();
            }
            return;
        }

        if (header == 9) {
            // Shows the frame from byte 3 on, formatted by Protocol according to the sub-type.
            Toast.makeText(this, key + "\r\n" + Protocol.formatPayload(data, 3, subType), Toast.LENGTH_SHORT).show();
            return;
        }

        if (header == 2059) {
            if (subType == 1 && data.length >= 4 && data[3] == 1) {
                Toast.makeText(this, R.string.mqtt_device_received, Toast.LENGTH_LONG).show();
            } else if (subType == 1 && data.length >= 4) {
                byte result = data[3];
            }
        }
    }

    /**
     * Handles the events it is registered for, mapped by EventTypes.indexOf. Type 2 re-applies the
     * sound and vibration settings to an alarm that is already playing. Type 3 syncs the device's
     * alarm with its saved state. Type 8 turns the device's alarm off.
     */
    @Override
    public final void onDeviceEvent(int eventType, String serial) {
        int type = EventTypes.indexOf(eventType);
        if (type == 2) {
            if (alarmPlayer.isPlaying()) {
                if (AlarmSettings.sound) {
                    alarmPlayer.setVolume(1.0F, 1.0F);
                } else {
                    alarmPlayer.setVolume(0.0F, 0.0F);
                }
                if (AlarmSettings.vibrate) {
                    if (vibrator.hasVibrator()) {
                        // The pattern waits 1000 ms and then vibrates 1300 ms. Repeat index 0
                        // loops it until cancel is called.
                        vibrator.vibrate(new long[]{1000L, 1300L}, 0);
                    }
                } else {
                    vibrator.cancel();
                }
            }
        } else if (type == 3) {
            SavedDevice station = DeviceStore.find(serial);
            // A device that is not saved counts as not alarming, so its alarm is switched off.
            setAlarmActive(serial, station != null && station.isAlarming());
        } else if (type == 8) {
            setAlarmActive(serial, false);
        }
    }

    /**
     * Renames the reading from its normalized MAC, then splits on whether the device is saved.
     * Readings from unsaved devices are stored unadjusted, and the device is unmonitored and
     * disconnected. Saved devices get their offsets applied, are stored, can trigger records or
     * monitoring, and update the alarm.
     */
    public final void processMeasurement(Measurement reading) {
        String correctedSerial = AppContext.normalizeMac(reading.mac);
        reading.mac = correctedSerial;
        // The name suffix is the part after the last colon: a MAC ending in ":EE:FF" gives "-FF".
        // Without a colon, lastIndexOf returns -1 and the whole string is used.
        reading.name = getString(R.string.scan_result_tsensor) + "-" + correctedSerial.substring(correctedSerial.lastIndexOf(":") + 1);

        SavedDevice station = DeviceStore.find(reading.mac);
        if (station == null) {
            MeasurementStore.add(reading, false);
            if (recordingEnabled) {
                SavedDevice newStation = new SavedDevice();
                newStation.model = reading.model;
                newStation.mac = reading.mac;
                newStation.name = reading.name;
                DeviceEvents.post(7, reading.mac);
            }
            Protocol.setMonitoring(reading.mac, false);
            Protocol.disconnect(reading.mac);
            return;
        }

        // Offsets are added once here, before storing, so the stored reading and the alarm check
        // below both use corrected values.
        reading.temperature += station.temperatureOffset;
        reading.altitude += station.altitudeOffset;
        reading.pressure += station.pressureOffset;
        reading.humidity += station.humidityOffset;

        MeasurementStore.add(reading, true);

        // This exact model string asks for stored records with -1; other models are switched to
        // monitoring only when they are fully added and in mode 0.
        if (reading.model.equals("JW1407V015_TSensorV104")) {
            Protocol.requestRecords(-1L);
        } else if (!station.pendingAdd && station.mode == 0) {
            Protocol.setMonitoring(station.mac, true);
        }

        setAlarmActive(reading.mac, station.isAlarming());
        DeviceEvents.post(1, reading.mac);
        Log.d("SENSOR_LOG", String.format(Locale.getDefault(), "%s, 温度：%.2f，湿度%.2f%%RH",
                new SimpleDateFormat("扫描/定时测量：yyyy年MM月dd日 HH:mm:ss SSS", Locale.getDefault()).format(reading.time),
                reading.temperature, reading.humidity));

        // A device still pending add gets the reading's model, MAC and name copied in before event
        // 7 is posted.
        if (station.pendingAdd && recordingEnabled) {
            station.model = reading.model;
            station.mac = reading.mac;
            station.name = reading.name;
            DeviceEvents.post(7, station.mac);
        }
    }

    /**
     * Keeps activeAlarms and the single shared player in step. Turning on a key that is already
     * active does nothing. A new key resets the player, which silences whatever alarm was
     * sounding, and becomes playingKey. Turning off removes the key, but stops sound and vibration
     * only if that key owns the playback.
     */
    public final void setAlarmActive(String serial, boolean alarmOn) {
        if (alarmOn) {
            if (!activeAlarms.contains(serial)) {
                activeAlarms.add(serial);
                playingKey = serial;
                alarmPlayer.reset();
                boolean prepared = false;
                // try-with-resources closes the asset descriptor after setDataSource and prepare,
                // which is allowed because the player has by then taken what it needs from it.
                try (AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.alarm)) {
                    alarmPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    if (AlarmSettings.sound) {
                        alarmPlayer.setVolume(1.0F, 1.0F);
                    } else {
                        alarmPlayer.setVolume(0.0F, 0.0F);
                    }
                    alarmPlayer.prepare();
                    prepared = true;
                } catch (IOException e) {
                    // The player is kept, back in the idle state, so this alarm stays silent and
                    // later alarms can use it again.
                    alarmPlayer.reset();
                }
                AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
                // Any ringer mode other than normal (silent or vibrate) mutes the alarm,
                // overriding the sound setting applied just above.
                if (am != null && am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                    alarmPlayer.setVolume(0.0F, 0.0F);
                }
                // start is only called after a successful prepare, because starting an unprepared
                // player is an illegal state for MediaPlayer.
                if (prepared) {
                    alarmPlayer.start();
                    if (AlarmSettings.vibrate && vibrator.hasVibrator()) {
                        vibrator.vibrate(new long[]{1000L, 1300L}, 0);
                    }
                }
                if (AlarmSettings.durationSeconds > 0) {
                    // The duration is multiplied as a long, so 30 s becomes 30000 ms. The timer
                    // task is posted even when prepare failed.
                    new Handler(Looper.getMainLooper()).postDelayed(new MainThreadTask(10, this), AlarmSettings.durationSeconds * 1000L);
                }
            }
        } else if (activeAlarms.contains(serial)) {
            activeAlarms.remove(serial);
            // Removing a key that does not own playback leaves the current sound running for the
            // key that does.
            if (alarmPlayer.isPlaying() && playingKey != null && playingKey.equals(serial)) {
                alarmPlayer.stop();
                vibrator.cancel();
                playingKey = null;
            }
        }
    }

    @Override
    public final void onDeviceInfo(DeviceInfo info) {
    }

    @Override
    public final void onDeviceLost(String serial) {
    }

    @Override
    public final void onConnectionState(int status, String serial) {
        // Status 2 posts a MainThreadTask with the serial 1 s later. Status 4 raises a disconnect
        // notification, but only for a saved, fully added mode-0 device that has disconnect
        // notifications enabled while alarms are enabled.
        if (status == 2) {
            new Handler(Looper.getMainLooper()).postDelayed(new MainThreadTask(8, serial), 1000L);
        } else if (status == 4) {
            SavedDevice station = DeviceStore.find(serial);
            if (station != null && !station.pendingAdd && station.mode == 0 && station.notifyDisconnect && AlarmRingtone.isEnabled()) {
                String title = AppContext.context.getString(R.string.notify_mqtt_alarm_title);
                String content = AppContext.context.getString(R.string.notify_mqtt_alarm_content);
                new Handler(Looper.getMainLooper()).post(new NotificationTask(title, content, 4, false));
            }
        }
        // Set for every status, including ones neither branch handles.
        RefreshState.dirty = true;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        // Setup order matters: the player and vibrator must exist before any listener registration
        // can deliver events that use them.
        super.onCreate();
        instance = this;

        alarmPlayer = new MediaPlayer();
        alarmPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        alarmPlayer.setOnCompletionListener(new AlarmCompletionListener(this));
        alarmPlayer.setOnErrorListener(new AlarmErrorListener(this));

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        playingKey = null;

        mqttManager = new MqttManager();
        // A failed MQTT init or connect is only logged. The manager is still kept, and the service
        // adds itself to its listener list below.
        try {
            mqttManager.init();
            mqttManager.connect();
        } catch (Exception ex) {
            Log.e("MQTT", "MQTT客户端初始化或链接或监听主题异常: ", ex);
        }

        ArrayList listenerList = mqttManager.listeners;
        if (!listenerList.contains(this)) {
            listenerList.add(this);
        }

        DeviceEvents.register(this);

        String message = getString(R.string.notify_mqtt_subscriber_running);
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setComponent(new ComponentName(this, Activity_Main.class));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // FLAG_IMMUTABLE is set because newer Android versions reject PendingIntents that specify
        // neither mutable nor immutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(getString(R.string.subscribe_app_name))
                .setContentText(message)
                .setSmallIcon(R.drawable.logo)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setAutoCancel(false);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int sdkInt = Build.VERSION.SDK_INT;
        // Notification channels exist only from Android O, so the channel is created and attached
        // to the builder only there.
        if (sdkInt >= Build.VERSION_CODES.O) {
            NotificationChannel channel = ChannelCompat.createChannel();
            ChannelCompat.setDescription(channel);
            ChannelCompat.enableLights(channel);
            ChannelCompat.enableVibration(channel);
            ChannelCompat.setShowBadge(channel);
            nm.createNotificationChannel(channel);
            ChannelCompat.setChannelId(builder);
        }

        Notification notification = builder.build();
        // Q and later start the foreground through ForegroundCompat, O through startForeground
        // with id 99999, and older versions only post the notification under that same id.
        if (sdkInt >= Build.VERSION_CODES.Q) {
            ForegroundCompat.startForeground(this, notification);
        } else if (sdkInt >= Build.VERSION_CODES.O) {
            startForeground(99999, notification);
        } else {
            nm.notify(99999, notification);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        DeviceEvents.unregister(this);
        // Cancels any onStartCommand retry still waiting, so it cannot re-register a destroyed
        // service.
        retryHandler.removeCallbacksAndMessages(null);
        if (SensorCodec.scanner != null) {
            SensorCodec.scanner.listeners.remove(this);
        }
        // The vibration is cancelled before the player is released; after release the player must
        // not be used again.
        vibrator.cancel();
        alarmPlayer.release();
        mqttManager.listeners.remove(this);
        MqttManager manager = mqttManager;

        if (manager.client != null) {
            // The disconnect completes asynchronously, so mqttManager is set to null below before
            // the DisconnectCallback runs; the local reference keeps the manager for that call.
            manager.client.disconnect().whenComplete(new DisconnectCallback(2, manager));
        }
        mqttManager = null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A failed registration is tried again 3 s later, posted to the main thread, which is
        // not held in the meantime.
        try {
            BleScanner bleScanner = SensorCodec.scanner;
            if (!bleScanner.listeners.contains(this)) {
                bleScanner.listeners.add(this);
            }
            bleScanner.getClass();
            // A null scanner throws on the listener check above before scanning starts, and that
            // failure lands in the retry below.
            Protocol.startScanning(this, true);
        } catch (Exception e) {
            e.printStackTrace();
            // Each failure schedules exactly one more attempt, so retries continue every 3 s until
            // registration succeeds or onDestroy clears the handler.
            retryHandler.postDelayed(() -> onStartCommand(intent, flags, startId), 3000L);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // registration again.
        return START_STICKY;
    }
}
