/*
 * Announces an alarm. It builds the text from the sensor's saved name, or its MAC when no record
 * exists, and posts it as a high-importance notification. If the main screen instance exists and
 * is not finishing, it also shows a non-cancellable dialog of five action buttons. Each button
 * gets a DialogActionClickListener with its index and a shared holder for the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.activity.Activity_Main;

/**
 * Kind 0: an alarm started. It is shown as notification 283 and, while the main screen is up, as
 * a dialog whose buttons stop it, stop all alarms or snooze it (DialogActionClickListener kinds 0-4).
 */
public final class WeatherAlertDialogTask implements Runnable {
    public final int type;
    public final int kind;
    public final String mac;

    public WeatherAlertDialogTask(int type, int kind, String mac) {
        this.type = type;
        this.kind = kind;
        this.mac = mac;
    }

    @Override
    public void run() {
        Context context = StringUtil.context;
        DeviceRecord record = DeviceRegistry.devices.get(mac);
        String name = record != null ? record.name : mac;
        // Type 1 picks the lost-connection text; every other type picks the out-of-range text.
        String text = context.getString(type == 1 ? R.string.alarm_lost_connection : R.string.alarm_value_out_of_range, name);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setSmallIcon(R.drawable.bas_alert_small_light)
                .setAutoCancel(true);
        // From Android 8 on, a notification needs a channel. Creating a channel whose id already
        // exists does not change its importance, so repeating this on each alarm keeps the first
        // setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("tsensor_alarm", context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH));
            builder.setChannelId("tsensor_alarm");
        }
        // The fixed id makes a later alarm replace the earlier notification instead of adding a
        // second one.
        manager.notify(283, builder.build());

        Activity_Main screen = Activity_Main.instance;
        // Without a live main screen, the notification is the only sign of the alarm.
        if (screen == null || screen.isFinishing()) {
            return;
        }
        // A one-slot array lets the listeners, made before the dialog exists, reach it once
        // dialogs[0] is filled below.
        AlertDialog[] dialogs = new AlertDialog[1];
        LinearLayout buttons = new LinearLayout(screen);
        buttons.setOrientation(LinearLayout.VERTICAL);
        int[] labels = {R.string.alarm_stop, R.string.alarm_stop_all, R.string.alarm_snooze_10, R.string.alarm_snooze_60, R.string.alarm_snooze_1440};
        for (int i = 0; i < labels.length; i++) {
            Button button = new Button(screen);
            button.setText(labels[i]);
            // The index i, from 0 to 4, follows the order of labels, so each listener's kind
            // matches its button's text.
            button.setOnClickListener(new DialogActionClickListener(dialogs, i));
            buttons.addView(button);
        }
        // The dialog is not cancellable, so back or an outside tap cannot close it; only one of
        // the buttons can.
        dialogs[0] = new AlertDialog.Builder(screen)
                .setTitle(R.string.app_name)
                .setMessage(text)
                .setView(buttons)
                .setCancelable(false)
                .create();
        dialogs[0].show();
    }
}
