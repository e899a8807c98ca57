/*
 * Hub screen for general settings. onCreate points every button at onClick, which then does one of
 * three things: it closes the screen, starts another activity with the single-top flag, or shows a
 * dialog whose listener gets this activity. refreshSummary rebuilds two labels. One is the device
 * count from DeviceRegistry and the other is the alarm summary from the AppSettings2 flags. It
 * runs from onCreate and again from onResume, so changes made in the screens opened here show up
 * when the user comes back. The temperature unit label is set only once, in onCreate.
 */
package cn.dalbenor.tsensor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.dalbenor.tsensor.R;

import unnamed.AppSettings2;
import unnamed.BaseActivity;
import unnamed.CommonSettingListener;
import unnamed.ConfirmDialog;
import unnamed.DeviceRegistry;
import unnamed.OptionDialog;
import unnamed.StringUtils;

public class Activity_CommonSetting extends BaseActivity implements View.OnClickListener {

    public static final int DEFAULT_VALUE = 0;

    public TextView deviceCountView;
    public TextView temperatureUnitView;
    public TextView summaryView;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_setting);

        findViewById(R.id.backBtn1).setOnClickListener(this);
        findViewById(R.id.mainPageBtn).setOnClickListener(this);
        findViewById(R.id.backBtnL).setOnClickListener(this);

        findViewById(R.id.thermometerCount).setOnClickListener(this);
        findViewById(R.id.commonAlarmSetting).setOnClickListener(this);
        findViewById(R.id.deviceSortingOrder).setOnClickListener(this);
        findViewById(R.id.deletedDeviceRecover).setOnClickListener(this);
        findViewById(R.id.dataExport).setOnClickListener(this);

        findViewById(R.id.bluetoothConfig).setOnClickListener(this);
        findViewById(R.id.readBulkData).setOnClickListener(this);
        findViewById(R.id.exportBulkData).setOnClickListener(this);
        findViewById(R.id.bulkOta).setOnClickListener(this);
        findViewById(R.id.clearAll).setOnClickListener(this);

        deviceCountView      = findViewById(R.id.deviceCount);
        summaryView          = findViewById(R.id.commonAlarmSummary);
        temperatureUnitView  = findViewById(R.id.temperatureUnit);

        // Only set here: unlike the count and summary, this label is not refreshed in onResume, so
        // a unit changed elsewhere shows after the screen is recreated.
        temperatureUnitView.setText(AppSettings2.useCelsius ? "°C" : "°F");

        // Must follow the findViewById assignments above, because refreshSummary writes to
        // deviceCountView and summaryView.
        refreshSummary();
    }

    @Override
    public final void onResume() {

        super.onResume();

        // onResume also runs when the user comes back from any activity started in onClick, so the
        // count and summary reflect edits made there.
        refreshSummary();
    }

    @Override
    public void onClick(final View view) {

        // Any of the three navigation buttons just closes this screen.
        if((view.getId() == R.id.backBtnL) || (view.getId() == R.id.backBtn1) || (view.getId() == R.id.mainPageBtn)) {

            finish();
        }
        else if(view.getId() == R.id.thermometerCount) {

            final Intent intent = new Intent(this, Activity_AddDevice.class);

            // With FLAG_ACTIVITY_SINGLE_TOP, an instance already at the top of the task is reused
            // and receives the intent instead of a second copy being created. setFlags replaces
            // any flags the intent had, and every launch below does the same.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
        }
        else if(view.getId() == R.id.deletedDeviceRecover) {

            final Intent intent = new Intent(this, Activity_DeletedDevices.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
        }
        else if(view.getId() == R.id.commonAlarmSetting) {

            final Intent intent = new Intent(this, Activity_CommonAlarmSetting.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
        }
        else if(view.getId() == R.id.deviceSortingOrder) {

            // Sort-order choice is handled by the dialog; its listener is given this activity.
            new OptionDialog(this, new CommonSettingListener(this)).show();
        }
        else if(view.getId() == R.id.dataExport) {

            final Intent intent = new Intent(this, Activity_ExportData.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
        }
        // bluetoothConfig(配置设备蓝牙)
        else if(view.getId() == R.id.bluetoothConfig) {

            final Intent intent = new Intent(this, Activity_ConfigureAllNearbyDevices.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
        }
        // readBulkData(批量读取和清空数据)
        else if(view.getId() == R.id.readBulkData) {

            final Intent intent = new Intent(this, Activity_BulkReadAndClearFlashMemory.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
        }
        // exportBulkData(批量导出传感器数据)
        else if(view.getId() == R.id.exportBulkData) {

            final Intent intent = new Intent(this, Activity_BulkExportSensorData.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
        }
        // bulkOta(批量OTA)
        else if(view.getId() == R.id.bulkOta) {

            final Intent intent = new Intent(this, Activity_BulkOTA.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
        }
        else if(view.getId() == R.id.clearAll) {

            // Clear-all goes through a confirmation dialog with the same kind of listener rather
            // than acting directly.
            new ConfirmDialog(this, new CommonSettingListener(this)).show();
        }
    }

    // shows the device count and a summary of the common alarm settings
    public final void refreshSummary() {

        String countHtml = getString(R.string.txt_tsensor_data);
        // Appends the count in colour and larger type. With 3 devices the markup ends in "<font
        // color='#488778'><big>(3)</big></font>", and Html.fromHtml turns that into styled text.
        countHtml += " " + "<font color='" + "#488778" + "'><big>(" + DeviceRegistry.getAll().size() + ")</big></font>";

        deviceCountView.setText(Html.fromHtml(countHtml));

        String summaryText = "";

        // Parts are joined with " | ". For example, sound on, vibrate on and length 10 give "sound
        // | vibrate | ten minutes", while sound only with length 5 gives "sound | five minutes". A
        // length other than 5, 10, 30, 60 or -1 adds no duration text after the last separator.
        if(AppSettings2.alarmSoundEnabled || AppSettings2.alarmVibrateEnabled) {

            if(AppSettings2.alarmSoundEnabled) {

                summaryText += getString(R.string.sound);
            }

            // Adds the separator only when sound text precedes it, so with sound off the summary
            // does not start with " | ".
            if(summaryText.length() > 0) {

                summaryText += " | ";
            }

            if(AppSettings2.alarmVibrateEnabled) {

                summaryText = StringUtils.builder(summaryText).append(getString(R.string.vibrate)).toString();
            }

            // Separator after the vibrate text, keyed on the same flag so it appears only when
            // that text was added.
            if(AppSettings2.alarmVibrateEnabled) {

                summaryText += " | ";
            }

            if(AppSettings2.alarmTimeLength == 5) {

                summaryText = StringUtils.builder(summaryText).append(getString(R.string.five_minutes)).toString();
            }
            else if(AppSettings2.alarmTimeLength == 10) {

                summaryText = StringUtils.builder(summaryText).append(getString(R.string.ten_minutes)).toString();
            }
            else if(AppSettings2.alarmTimeLength == 30) {

                summaryText = StringUtils.builder(summaryText).append(getString(R.string.half_hour)).toString();
            }
            else if(AppSettings2.alarmTimeLength == 60) {

                summaryText = StringUtils.builder(summaryText).append(getString(R.string.one_hour)).toString();
            }
            else if(AppSettings2.alarmTimeLength == -1) {

                summaryText = StringUtils.builder(summaryText).append(getString(R.string.forever)).toString();
            }
        }
        // NOT enabled
        else {

            // With both sound and vibrate off, the summary is only the not-enabled text, whatever
            // alarmTimeLength holds.
            summaryText = getString(R.string.not_enabled);
        }

        summaryView.setText(summaryText);
    }
}
