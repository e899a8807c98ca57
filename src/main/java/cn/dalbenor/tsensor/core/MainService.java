package cn.dalbenor.tsensor.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import cn.dalbenor.lib.bluetooth.OnBeaconEventHandler;
import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.activity.Activity_Main;

import com.hivemq.client.mqtt.mqtt5.Mqtt5AsyncClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import unnamed.AlertManager;
import unnamed.AppSettings2;
import unnamed.BeaconCache;
import unnamed.BeaconEvent;
import unnamed.BeaconEventListener;
import unnamed.ByteDecoder;
import unnamed.MqttManager;
import unnamed.ConnectionState;
import unnamed.DatabaseHelper;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.DisconnectCallback;
import unnamed.EventBus;
import unnamed.FlashProgress;
import unnamed.ForegroundNotifier;
import unnamed.MediaErrorListener;
import unnamed.MessageSender;
import unnamed.NotificationChannelHelper;
import unnamed.PlaybackCompletionListener;
import unnamed.Reading;
import unnamed.PublishIdMessage;
import unnamed.SearchScreen;
import unnamed.ServiceBinder;
import unnamed.StringUtil;
import unnamed.StringUtils;
import unnamed.TsDataTable;
import unnamed.ViewTaskRunnable;
import unnamed.ViewUtils;
import unnamed.BeaconUtils;

public class MainService extends Service implements BeaconEventListener, OnBeaconEventHandler {

    public final ArrayList listeners = new ArrayList();

    public static final HashMap publishIds = new HashMap();
    public static final HashMap statusCodes = new HashMap();
    public static final HashMap flashProgress = new HashMap();
    public static final HashMap firmwarePublishes = new HashMap();
    public static final HashMap sensorInfos = new HashMap();

    public static boolean alarmEnabled = false;
    public static MainService instance;
    public static MqttManager mqttManager = null;

    public MediaPlayer mediaPlayer;
    public Vibrator vibrator;

    public final ServiceBinder binder = new ServiceBinder();
    // 蓝牙事件注册失败时，在主线程上延时重试
    public final Handler retryHandler = new Handler(Looper.getMainLooper());

    public MainService() {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
        mediaPlayer.setOnErrorListener(new MediaErrorListener(this));

        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        mqttManager = new MqttManager();
        try {
            mqttManager.build();
            mqttManager.connect();
        } catch (Exception e) {
            // 处理其他异常（如NPE、IllegalStateException等）
            Log.e("MQTT", "MQTT客户端初始化或链接或监听主题异常: " , e);
        }
        if(!mqttManager.receivers.contains(this)){
            mqttManager.receivers.add(this);
        }

        EventBus.register(this);

        // 显示通知
        String title = getString(R.string.length75);
        String content = getString(R.string.main_service_running);
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setComponent(new ComponentName(this, Activity_Main.class));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.bas_alert_small_light)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setOngoing(true)    //设置为一个正在进行的通知。他们通常是用来表示一个后台任务
                .setAutoCancel(false);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = NotificationChannelHelper.create();
            NotificationChannelHelper.configureLights(notificationChannel);
            NotificationChannelHelper.configureVibration(notificationChannel);
            NotificationChannelHelper.configureBadge(notificationChannel);
            NotificationChannelHelper.configureSound(notificationChannel);
            notificationManager.createNotificationChannel(notificationChannel);
            NotificationChannelHelper.applyChannel(builder);
        }
        Notification notification = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundNotifier.startForegroundWithType(this, notification);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startForeground(99999, notification);
        } else{
            notificationManager.notify(99999, notification);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        EventBus.unregister(this);
        retryHandler.removeCallbacksAndMessages(null);
        if(ViewUtils.bleEventHandler != null){
            ViewUtils.bleEventHandler.receivers.remove(this);
        }
        BeaconUtils.registerBeaconHandler(this, false);
        mediaPlayer.release();
        mqttManager.receivers.remove(this);
        MqttManager manager = mqttManager;
        Mqtt5AsyncClient client = manager.client;
        if (client != null) {
            CompletableFuture future = client.disconnect();
            future.whenComplete(new DisconnectCallback(1, manager));
        }
        mqttManager = null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
        try{
            if(!ViewUtils.bleEventHandler.receivers.contains(this)){
                ViewUtils.bleEventHandler.receivers.add(this);
            }
            BeaconUtils.registerBeaconHandler(this, true);
        }catch (Exception e){
            e.printStackTrace();
            // 3秒后重试，主线程不休眠等待
            retryHandler.postDelayed(() -> onStartCommand(intent, flags, startId), 3000);
        }
        return START_STICKY;
    }

    public final void saveRecord(Reading reading){
        reading.mac = StringUtil.normalizeMac(reading.mac);
        int lastIdx = reading.mac.lastIndexOf(":");
        final String shortMac = reading.mac.substring(lastIdx + 1);
        reading.name = getString(R.string.app_name) + "-" + shortMac;
        DeviceRecord record = DeviceRegistry.find(reading.mac);
        if(record == null){
            BeaconCache.store(reading, false);

            if (MainService.alarmEnabled) {
                DeviceRecord recordFake = new DeviceRecord();
                recordFake.model = reading.model;
                recordFake.mac = reading.mac;
                recordFake.name = reading.name;
                EventBus.post(7, recordFake.mac);
            }

            BeaconUtils.setAutoConnect(reading.mac, false);
            BeaconUtils.disconnectDevice(reading.mac);
        }else{

            reading.temperature += record.temperatureCorrection;
            reading.altitude += record.altitudeCorrection;
            reading.airPressure += record.pressureCorrection;
            reading.humidity += record.humidityCorrection;

            BeaconCache.store(reading, true);

            if(!record.temporary && record.dataSource == 0){
                BeaconUtils.setAutoConnect(record.mac, true);
            }

            boolean isAlarmOn = record.isAlarmOn();
            AlertManager.toggleAlert(reading.mac, isAlarmOn);

            String logLine = new SimpleDateFormat("扫描/定时测量：yyyy年MM月dd日 HH:mm:ss SSS", Locale.getDefault()).format(reading.timestamp) +
                    String.format(Locale.getDefault(), ", 温度：%.2f，湿度%.2f%%RH",
                            reading.temperature, reading.humidity);
            Log.d("DALBENOR", logLine);

            if (record.temporary && MainService.alarmEnabled) {
                record.model = reading.model;
                record.mac = reading.mac;
                record.name = reading.name;
                EventBus.post(7, record.mac);
            }
        }
    }

    public static void notifyPublishIdReady(final String mac){

        if(publishIds.containsKey(mac)){
            Integer publishId = (Integer)publishIds.get(mac);

            if(publishId != null){
                MessageSender.fetchPublishInfo(publishId, new PublishIdMessage(mac, 4));
            }
        }
    }

    @Override
    public final void onBeaconData(String mac, byte[] data, String description) {
        if(data == null || data.length < 2) {
            return;
        }
        char command = BeaconUtils.readChar(0, data);
        byte result = 0;

        if(data.length >= 3) {
            result = data[2];
        }
        if(command == '\b' && result == 5 && data.length >= 8){
            result = data[3];
            if(result == 0){
                int id = 0;
                id += ((data[4] & 0xff) << 24);
                id += ((data[5] & 0xff) << 16);
                id += ((data[6] & 0xff) << 8);
                id += (data[7] & 0xff);
                publishIds.put(mac, id);
                EventBus.post(13, mac);
                notifyPublishIdReady(mac);
            }else if(result == 1){
                Toast.makeText(getApplicationContext(), "Device rejects to provide firmware publish id.", Toast.LENGTH_LONG).show();
            }
        }
        else if(command == '\u0809' && result == 1 && data.length >= 4) {
            Byte status = data[3];
            statusCodes.put(mac, status);
            SearchScreen.needsRefresh = true;
        }
        else if(command == '\u080c' && result == 8 && data.length >= 11){
            long timeDiff = BeaconUtils.readLong(data);
            long systemTicks = System.currentTimeMillis();
            long offset = timeDiff - systemTicks;
            long offsetAbs = Math.abs(offset);
            if(offsetAbs >= 5000) {
                BeaconUtils.sendTimeSyncCommand(mac);   // 时钟同步
            }

            if(StringUtil.debugEnabled) {
                if(offsetAbs >= 5000) {
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                    Ringtone r = RingtoneManager.getRingtone(this, alarmSound);
                    r.play();
                    new Handler(Looper.getMainLooper()).postDelayed(new ViewTaskRunnable(15,
                            r), 16000L);
                }
                Toast.makeText(this, String.format(Locale.ENGLISH, "[D] Device clock: %d ms", offset), Toast.LENGTH_LONG).show();
                Log.d("DALBENOR", String.format(Locale.getDefault(), "GMT TIME OFFSET : %d", offset));
            }
        }
        else if(command == '\u0802' && result == 1 && data.length >= 4){
            result = data[3];

            if(result == 0){
                Toast.makeText(this, getString(R.string.gmt_time_synced, mac), Toast.LENGTH_LONG).show();
            }
            else if(result == 1){
                Toast.makeText(this, R.string.device_time_may_contains_error, Toast.LENGTH_LONG).show();
            }
        }
        else if(command == '\u0807'){
            HashMap<String, FlashProgress> flashProgressMap = MainService.flashProgress;
            if(result == 12 && data.length >= 15){
                long timeStamp = BeaconUtils.readLong(data);
                Reading reading = new Reading();
                reading.mac = mac;
                reading.timestamp = new Date(timeStamp);
                reading.temperature = ViewUtils.decodeTemperature(data[11], data[12]);
                reading.humidity = ViewUtils.decodeHumidity(data[13], data[14]);
                reading.airPressure = -9999.0F;
                reading.altitude = -9999.0F;

                DeviceRecord record = DeviceRegistry.find(mac);
                if (record != null) {
                    reading.temperature += record.temperatureCorrection;
                    reading.humidity += record.humidityCorrection;
                }
                TsDataTable.insertRecord(reading);

                FlashProgress flashProgress = flashProgressMap.get(mac);
                if(flashProgress != null){
                    flashProgress.done ++;
                }

                EventBus.post(15, mac);

                String logLine = new SimpleDateFormat("批量上报数据：yyyy年MM月dd日 HH:mm:ss SSS", Locale.getDefault()).format(reading.timestamp) +
                        String.format(Locale.getDefault(), ", 温度：%.2f，湿度%.2f%%RH",
                                reading.temperature, reading.humidity);
                Log.d("DALBENOR", logLine);
            }
            else if( result == 0x11 && data.length >= 20){
                long timeStamp = BeaconUtils.readLong(data);
                Reading reading = new Reading();
                reading.mac = mac;
                reading.timestamp = new Date(timeStamp);
                reading.temperature = ByteDecoder.decode(data[11], data[12], data[13]);
                reading.airPressure = ByteDecoder.decode(data[14], data[15], data[16]);
                reading.altitude = ByteDecoder.decode(data[17], data[18], data[19]);
                reading.humidity = -9999.0F;

                DeviceRecord record = DeviceRegistry.find(mac);
                if (record != null) {
                    reading.temperature += record.temperatureCorrection;
                    reading.airPressure += record.pressureCorrection;
                    reading.altitude += record.altitudeCorrection;
                }
                TsDataTable.insertRecord(reading);

                FlashProgress flashProgress = flashProgressMap.get(mac);
                if(flashProgress != null){
                    flashProgress.done ++;
                }

                EventBus.post(15, mac);
            }
            else if(result == 0){
                Toast.makeText(this, R.string.readflashdata_finished, Toast.LENGTH_LONG).show();
                FlashProgress flashProgress = flashProgressMap.get(mac);
                if(flashProgress != null){
                    flashProgress.done = flashProgress.total;
                }

                EventBus.post(16, mac);


                DatabaseHelper.getDatabase().beginTransaction();
                DatabaseHelper.getDatabase().setTransactionSuccessful();
                DatabaseHelper.getDatabase().endTransaction();
                if(DatabaseHelper.database != null)
                {
                    DatabaseHelper.database.close();
                    DatabaseHelper.database = null;
                }
            }
            else{
                Toast.makeText(this, R.string.toast_read_flash_data_error, Toast.LENGTH_LONG).show();
            }
            try{
                Thread.sleep(1);
            }catch (Exception e){}
        }
        else if(command == '\u0006' && data.length >= 4){
            result = data[3];
            if(result == 0)
                Toast.makeText(this, R.string.readramdata_failed, Toast.LENGTH_LONG).show();
            else if(result == 2)
                Toast.makeText(this, R.string.readramdata_crc_failed, Toast.LENGTH_LONG).show();
            else if(result == 1)
                Toast.makeText(this, R.string.readramdata_cancel, Toast.LENGTH_LONG).show();
        }
        else if(command == '\t' && result >= 0 && data.length >= 3 + result) {
            String errMsg = BeaconUtils.readString(data, 3, result);
            String displayMsg = mac + "\r\n" + errMsg;
            Toast.makeText(this, displayMsg, Toast.LENGTH_SHORT).show();
        }
        else if(command == '\u080b'){
            if(result == 1 && data.length >= 4 && data[3] == 1) {
                Toast.makeText(this, R.string.toast_running, Toast.LENGTH_LONG).show();
            }
            else if(result == 1){

            }
        }
    }

    @Override
    public final void onDataSentToBeacon(String mac, byte[] data, String description) {

    }

    @Override
    public final void onBeaconConnectStatusChanged(String mac, ConnectionState oldStatus, ConnectionState newStatus) {
        if(newStatus == ConnectionState.Connected){
            AlertManager.cancelAlert(1, mac);
            if (AlertManager.currentAlertKey != null && AlertManager.currentAlertKey.equals(mac) && AlertManager.currentAlertId == 1) {
                AlertManager.stopAlert();
            }
            new Handler(Looper.getMainLooper())
                    .postDelayed(new ViewTaskRunnable(14,
                                    mac),1* 1000L);
        }
        else if(newStatus == ConnectionState.Disconnected){
            AlertManager.initPlayer();

            DeviceRecord record = DeviceRegistry.find(mac);
            if (record != null) {
                if(!record.temporary && record.dataSource == 0 && record.lostConnectionAlarmEnabled) {
                    AlertManager.keyToRunnable.put(mac, System.currentTimeMillis());
                    AlertManager.scheduleAlert(1, 60, mac);
                }
            }
        }
        SearchScreen.needsRefresh = true;
    }

    @Override
    public final void onBeaconRssiChanged(String mac, int oldRssi, int newRssi) {

    }

    @Override
    public final void onBeaconScanEvent(BeaconEvent beaconEvent) {

    }

    @Override
    public final void onStatusChanged(int statusCode, String mac) {
        // 按事件类别处理
        int eventKind = StringUtils.toZeroBased(statusCode);
        switch(eventKind){
            case 3:
                DeviceRecord record = DeviceRegistry.find(mac);
                AlertManager.toggleAlert(mac, record != null && record.isAlarmOn());
                break;
            case 8:
                AlertManager.toggleAlert(mac, false);
                break;
            case 2: {
                if (AlertManager.alertPlayer != null && AlertManager.alertPlayer.isPlaying()) {
                    if (AppSettings2.alarmSoundEnabled) {
                        AlertManager.alertPlayer.setVolume(1.0F, 1.0F);
                    } else {
                        AlertManager.alertPlayer.setVolume(0.0F, 0.0F);
                    }

                    if (AppSettings2.alarmVibrateEnabled && AlertManager.vibrator != null && AlertManager.vibrator.hasVibrator()) {
                        long[] pattern = new long[]{1000L, 1300L};
                        AlertManager.vibrator.vibrate(pattern, 0);
                    } else {
                        if (AlertManager.vibrator != null) {
                            AlertManager.vibrator.cancel();
                        }
                    }
                }
                break;
            }
        }
    }


}
