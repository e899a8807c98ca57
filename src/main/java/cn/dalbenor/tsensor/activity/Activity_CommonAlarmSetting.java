/*
 * Shows and edits the app-wide alarm settings. The sound and vibration switches update both the
 * AppSettings2 fields and their preference keys, and five radio buttons set the alarm length
 * through AppSettings2.setAlarmTimeLength. InitializeControls sets the controls from the current
 * values before BindEvents adds listeners, so those first setChecked calls run no handler. Each
 * checked change then posts event 3 on EventBus.
 */
package cn.dalbenor.tsensor.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.appcompat.widget.SwitchCompat;

import cn.dalbenor.tsensor.R;

import unnamed.AppSettings2;
import unnamed.BaseActivity;
import unnamed.BeaconUtils;
import unnamed.EventBus;

//公共报警设置Activity
public class Activity_CommonAlarmSetting extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    //控件变量声明区
    public SwitchCompat soundSwitch; // 声音开关
    public SwitchCompat vibrateSwitch; // 振动开关
    public RadioButton delay5Radio; // 报警时长5单选框
    public RadioButton delay10Radio; // 报警时长10单选框
    public RadioButton delay30Radio; // 报警时长30单选框
    public RadioButton delay60Radio; // 报警时长60单选框
    public RadioButton delayOffRadio; // 报警时长为-1的单选框

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_alarm_setting);

        BindControls();
        InitializeControls();
        BindEvents();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_back_alarm:
        case R.id.btn_back_icon_alarm:
            finish(); // 关闭当前Activity
            break;
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Matched by identity against the bound controls; a radio that turns off matches no radio
        // branch and still reaches the post below.
        if (button == soundSwitch) {
            AppSettings2.alarmSoundEnabled = isChecked;
            SharedPreferences.Editor editor = BeaconUtils.settingsPrefs.edit();
            editor.putBoolean("ALARM_SOUND_ENABLED", isChecked); // True表示开启, False表示关闭
            editor.apply(); // 异步写入
        } else if (button == vibrateSwitch) {
            AppSettings2.alarmVibrateEnabled = isChecked;
            SharedPreferences.Editor editor = BeaconUtils.settingsPrefs.edit();
            editor.putBoolean("ALARM_VIBRATE_ENABLED", isChecked); // True表示开启, False表示关闭
            editor.apply(); // 异步写入
        } else if (button == delay5Radio && isChecked) {
            AppSettings2.setAlarmTimeLength(5);
        } else if (button == delay10Radio && isChecked) {
            AppSettings2.setAlarmTimeLength(10);
        } else if (button == delay30Radio && isChecked) {
            AppSettings2.setAlarmTimeLength(30);
        } else if (button == delay60Radio && isChecked) {
            AppSettings2.setAlarmTimeLength(60);
        } else if (button == delayOffRadio && isChecked) {
            AppSettings2.setAlarmTimeLength(-1);
        }
        // Runs for every change, including a radio turning off, so one switch between radios can
        // post twice.
        EventBus.post(3, null);  //发送事件
    }

    //绑定控件
    private void BindControls() {
        // 绑定界面控件
        soundSwitch = findViewById(R.id.switch_sound_enabled);
        vibrateSwitch = findViewById(R.id.switch_vibrate_enabled);
        delay5Radio = findViewById(R.id.rad_delay_5);
        delay10Radio = findViewById(R.id.rad_delay_10);
        delay30Radio = findViewById(R.id.rad_delay_30);
        delay60Radio = findViewById(R.id.rad_delay_60);
        delayOffRadio = findViewById(R.id.rad_delay_off);
    }

    private void InitializeControls() {
        soundSwitch.setChecked(AppSettings2.alarmSoundEnabled); // 声音状态
        vibrateSwitch.setChecked(AppSettings2.alarmVibrateEnabled); // 振动状态

        // 获取并设置当前的报警时长
        int currentTimeout = AppSettings2.alarmTimeLength;
        // Any other stored value, for example 15, shows the 10 radio checked but does not change
        // the stored length, since no listener is attached yet.
        if (currentTimeout == 5) {
            delay5Radio.setChecked(true);
        } else if (currentTimeout == 10) {
            delay10Radio.setChecked(true);
        } else if (currentTimeout == 30) {
            delay30Radio.setChecked(true);
        } else if (currentTimeout == 60) {
            delay60Radio.setChecked(true);
        } else if (currentTimeout == -1) {
            delayOffRadio.setChecked(true);
        } else {
            delay10Radio.setChecked(true); // 默认选中
        }
    }

    /**
     * Must run after InitializeControls; attached first, the listeners would write settings back
     * and post events during setup.
     */
    private void BindEvents() {
        // 绑定界面事件
        findViewById(R.id.btn_back_alarm).setOnClickListener(this);
        findViewById(R.id.btn_back_icon_alarm).setOnClickListener(this);

        // 设置开关状态变化的事件监听器
        soundSwitch.setOnCheckedChangeListener(this);
        vibrateSwitch.setOnCheckedChangeListener(this);
        delay5Radio.setOnCheckedChangeListener(this);
        delay10Radio.setOnCheckedChangeListener(this);
        delay30Radio.setOnCheckedChangeListener(this);
        delay60Radio.setOnCheckedChangeListener(this);
        delayOffRadio.setOnCheckedChangeListener(this);
    }
}
