/*
 * Plays one sound-and-vibration alert at a time, each identified by a sensor address and an alert
 * type, and queues or suppresses the rest. All state is static and shared, and every deferred step
 * goes through one Handler on the main looper. initPlayer must succeed before playAlert, which
 * reads alertPlayer without a null check. scheduleAlert adds an AlertEntry to pendingAlerts, and
 * rescheduleAll posts its runnable under a key of address plus type name. playAlert defers to
 * scheduleAlert while something plays, and otherwise starts playback and records currentAlertKey
 * and currentAlertId. stopAndSnooze stops output, may record a snooze window, clears the current
 * alert and reposts the pending entries.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public abstract class AlertManager {
    /**
     * Bound to the main looper in the static block, so every runnable posted here, delayed or not,
     * runs on the main thread.
     */
    public static final Handler handler;
    /**
     * AlertEntry objects waiting to be posted; after scheduleAlert returns, exactly one entry
     * exists for its address and type.
     */
    public static final ArrayList pendingAlerts;
    /**
     * Runnables currently posted to handler, keyed by address followed by the type name, so
     * cancelAlert and rescheduleAll can withdraw them again.
     */
    public static final HashMap scheduledRunnables;
    /**
     * Null, with currentAlertId 0, when no alert is playing; resumePendingAlerts reposts only in
     * that state.
     */
    public static String currentAlertKey;
    public static int currentAlertId;
    public static MediaPlayer alertPlayer;
    public static Vibrator vibrator;
    public static long lastPlayTime;
    public static final HashMap keyToRunnable;
    /**
     * SnoozeEntry objects; an unexpired match makes playAlert return without playing.
     */
    public static final ArrayList recentAlerts;
    /**
     * Set true by stopAndSnooze and back to false when playAlert begins a new alert.
     */
    public static boolean stopped;
    public static boolean initialized;

    /**
     * Builds the player and vibrator once; with no context yet it does nothing and leaves
     * initialized false, so a later call retries.
     */
    public static void initPlayer() {
        if(!initialized) {
            Context host = StringUtil.context;
            if(host != null) {
                AppSettings2.loadSettings(host);
                alertPlayer = new MediaPlayer();
                alertPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                alertPlayer.setOnCompletionListener(new PlayerCompletionListener(0));
                alertPlayer.setOnErrorListener(new PlayerErrorListener(0));

                vibrator = (Vibrator)host.getSystemService("vibrator");
                initialized = true;
            }

        }
    }

    /**
     * While another alert plays, the same address and type is ignored and any other pair is queued
     * with zero delay. Otherwise an unexpired snooze for the pair suppresses it, and only then
     * does playback start.
     */
    public static void playAlert(int alertType, String sensorAddress) {
        // 判断闹钟是否在播放
        if (alertPlayer.isPlaying()) {
            if (currentAlertKey.equals(sensorAddress) && currentAlertId == alertType) {
                return;
            }
            scheduleAlert(alertType, 0, sensorAddress);
            return;
        }
        long now = System.currentTimeMillis();
        ArrayList<SnoozeEntry> recentAlerts = AlertManager.recentAlerts;
        // Walks backward so removing expired entries does not shift the ones still to visit; it
        // returns at the first live match, so expired entries below that match stay until a later
        // call.
        for (int i = recentAlerts.size() - 1; i >= 0; --i) {
            SnoozeEntry snoozeEntry = recentAlerts.get(i);
            if (snoozeEntry.expiresAt < now) {
                recentAlerts.remove(i);
                continue;
            }
            if (!snoozeEntry.address.equals(sensorAddress) || snoozeEntry.type != alertType) continue;
            return;
        }
        currentAlertKey = sensorAddress;
        currentAlertId = alertType;
        lastPlayTime = System.currentTimeMillis();
        stopped = false;
        prepare: {
            if (!alertPlayer.isPlaying()) {
                alertPlayer.reset();
                AssetFileDescriptor assetFileDescriptor = StringUtil.context.getResources().openRawResourceFd(2131820544);
                try {
                    alertPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    assetFileDescriptor.close();
                    // With sound off, playback still starts, at zero volume, rather than being
                    // skipped, so the rest of the sequence runs unchanged.
                    if (AppSettings2.alarmSoundEnabled) {
                        alertPlayer.setVolume(1.0f, 1.0f);
                    } else {
                        alertPlayer.setVolume(0.0f, 0.0f);
                    }
                    alertPlayer.prepare();
                }
                catch (IOException e) {
                    Log.e("AlertManager", "Failed to prepare media player", e);
                    // A prepare failure leaves the labeled block, skipping start, vibration and
                    // the dialog task, but the timed post below still happens.
                    break prepare;
                }
                AudioManager audioManager = (AudioManager)StringUtil.context.getSystemService("audio");
                // A silent or vibrating ringer silences playback, overriding the sound setting
                // above.
                if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                    alertPlayer.setVolume(0.0f, 0.0f);
                }
                alertPlayer.start();
                if (AppSettings2.alarmVibrateEnabled && vibrator != null && vibrator.hasVibrator()) {
                    // The pattern waits 1000 ms, vibrates 1300 ms, and repeat index 0 loops it
                    // until stopAndSnooze cancels the vibrator.
                    vibrator.vibrate(new long[]{1000L, 1300L}, 0);
                }
                handler.post(new WeatherAlertDialogTask(alertType, 0, sensorAddress));
            }
        }
        // This is in minutes, as the common alarm settings offer it, so 30 posts the auto-stop
        // after 1800000 ms. Zero or less means no auto-stop.
        int alarmMinutes = AppSettings2.alarmTimeLength;
        if (alarmMinutes > 0) {
            // The cast to long comes before the multiply, so 40000 minutes gives 2400000000 ms
            // instead of overflowing int arithmetic.
            handler.postDelayed(new MultiTaskRunnable(1, sensorAddress), (long)alarmMinutes * 60000L);
        }
    }

    /**
     * Replaces any queued entry for the same address and type, appends a fresh one with its own
     * AlertRunnable, and reposts the whole queue. A delaySeconds of 0 posts at once; 10 posts
     * after 10000 ms.
     */
    public static void scheduleAlert(int alertType, int delaySeconds, String sensorAddress) {
        ArrayList pendingAlerts = AlertManager.pendingAlerts;
        int count = pendingAlerts.size();
        int i = 0;

        // count is read once; this holds because the loop breaks right after cancelAlert shrinks
        // the list.
        while (i < count) {
            Object object = pendingAlerts.get(i);
            ++i;
            AlertEntry alertEntry = (AlertEntry)object;
            if (!alertEntry.address.equals(sensorAddress) || alertEntry.type != alertType) continue;
            cancelAlert(alertType, sensorAddress);
            break;
        }
        AlertRunnable runnable = new AlertRunnable(alertType, 1, sensorAddress);
        AlertEntry alertEntry = new AlertEntry();
        alertEntry.address = sensorAddress;
        alertEntry.type = alertType;
        alertEntry.delaySeconds = delaySeconds;
        alertEntry.runnable = runnable;
        pendingAlerts.add(alertEntry);
        rescheduleAll();
    }

    /**
     * Every posted runnable is withdrawn and the queue is reposted from scratch, so each delay
     * counts from this call, not from when its entry was added.
     */
    public static void rescheduleAll() {
        Iterator iterator = scheduledRunnables.values().iterator();
        while (iterator.hasNext()) {
            handler.removeCallbacks((Runnable)iterator.next());
        }
        scheduledRunnables.clear();
        AlertComparator comparator = new AlertComparator(4);
        // The sort decides which entry claims a key when two share one: the first in sorted order
        // is posted and later ones are skipped in this pass.
        Collections.sort(pendingAlerts, comparator);
        int size = pendingAlerts.size();
        int i = 0;
        while (i < size) {
            Object object = pendingAlerts.get(i);
            ++i;
            AlertEntry entry = (AlertEntry)object;
            int delaySeconds = entry.delaySeconds;
            Runnable runnable = entry.runnable;
            long delayMillis = (long)delaySeconds * 1000L;
            String key = entry.address + StringUtils.alarmTypeName(entry.type);
            if (delayMillis == 0L) {
                if (!scheduledRunnables.containsKey(key)) {
                    scheduledRunnables.put(key, runnable);
                    handler.post(runnable);
                }
                continue;
            }
            if (scheduledRunnables.containsKey(key)) {
                continue;
            }
            scheduledRunnables.put(key, runnable);
            handler.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Removes every entry matching the address and type, walking backward so removals do not skip
     * neighbours; posted runnables are left for cancelAlert to withdraw.
     */
    public static void removeScheduled(int alertId, String mac) {
        ArrayList list = pendingAlerts;
        int i = list.size() - 1;
        while (i >= 0) {
            Object object = list.get(i);
            AlertEntry entry = (AlertEntry)object;
            if (entry.address.equals(mac) && entry.type == alertId) {
                list.remove(i);
            }
            --i;
        }
    }

    /**
     * Handles type 2 for one address. True queues it at once, but only for a known, unmuted device
     * whose alarm is on. False withdraws the queued entry and stops playback if that very alert is
     * playing.
     */
    public static void toggleAlert(String mac, boolean show) {
        initPlayer();
        if (show) {
            DeviceRecord record = DeviceRegistry.find(mac);
            if (record != null && !record.muted && record.isAlarmOn()) {
                scheduleAlert(2, 0, mac);
            }
            return;
        }
        cancelAlert(2, mac);
        String key = currentAlertKey;
        if (key != null && key.equals(mac) && currentAlertId == 2) {
            stopAlert();
        }
    }

    public static void cancelAlert(int alertType, String sensorAddress) {
        // This key must match the one rescheduleAll stores, or the posted runnable stays queued on
        // handler.
        String key = StringUtils.builder(sensorAddress).append(StringUtils.alarmTypeName(alertType)).toString();
        Runnable runnable = (Runnable)scheduledRunnables.remove(key);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        removeScheduled(alertType, sensorAddress);
    }

    public static void stopAlert() {
        stopAndSnooze(0L, false);
    }

    /**
     * minutes sets the snooze window: 5 gives an expiry 300000 ms from now. Without snooze, or
     * with no current alert, nothing is recorded.
     */
    public static void stopAndSnooze(long minutes, boolean snooze) {
        stopped = true;
        if (alertPlayer != null && alertPlayer.isPlaying()) {
            alertPlayer.stop();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (snooze) {
            String key = currentAlertKey;
            if (key != null) {
                int alertId = currentAlertId;
                // Type 0 is the no-alert value, so it is never snoozed.
                if (alertId != 0) {
                    long expiresAt = minutes * 60000L + System.currentTimeMillis();
                    SnoozeEntry snoozeEntry = new SnoozeEntry();
                    snoozeEntry.address = key;
                    snoozeEntry.type = alertId;
                    snoozeEntry.expiresAt = expiresAt;
                    recentAlerts.add(snoozeEntry);
                }
            }
        }
        currentAlertKey = null;
        currentAlertId = 0;
        // Runs after the current alert is cleared, since resumePendingAlerts reposts only when
        // currentAlertKey is null.
        AlertManager.resumePendingAlerts();
    }

    public static void resumePendingAlerts() {
        if (currentAlertKey == null && !pendingAlerts.isEmpty()) {
            rescheduleAll();
        }
    }

    static {
        Looper mainLooper = Looper.getMainLooper();
        handler = new Handler(mainLooper);
        pendingAlerts = new ArrayList();
        scheduledRunnables = new HashMap();
        currentAlertKey = null;
        currentAlertId = 0;
        keyToRunnable = new HashMap();
        recentAlerts = new ArrayList();
    }
}
