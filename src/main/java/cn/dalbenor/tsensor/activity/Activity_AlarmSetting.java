/*
 * Edits one alarm kind of one device, both chosen by the "mac" and "alert_type" extras. onCreate
 * looks up the device and, for the kind, sets the texts, the switch, the unit, the bar bounds and
 * the tick labels, then calls refreshSeekBar to load the stored limits into the bar. The bar
 * reports those values back through onRangeChanged, which formats them into the two value texts.
 * On release, saveRangeToSensor parses those texts back into the device. Both the switch path and
 * the drag path save the device and post event 4 with its mac. The two limit rows open
 * Activity_SetAlarmValue, and onResume reloads the device so limits saved there show up here.
 */
package cn.dalbenor.tsensor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import cn.dalbenor.tsensor.customized_control.my_seekbar.RangeSeekBar;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import unnamed.AlertType;
import unnamed.AppSettings2;
import unnamed.BaseActivity;
import unnamed.BeaconUtils;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.EventBus;
import unnamed.OnRangeChangedListener;
import unnamed.SetValueType;

/**
 * =====================================================================
 *  Activity_AlarmSetting
 *
 *  设备告警开关/阈值设置页，按 AlertType 分类配置：
 *    · 温度：-40 ~ 85 °C（华氏单位时换算显示）
 *    · 湿度：0-100% RH
 *    · 气压：300-1200
 *    · 海拔：-3000 ~ 10000 m
 *
 *  修改后调用 DeviceRegistry.save 持久化，并 EventBus.post(4, mac) 发出通知。
 * =====================================================================
 */
public class Activity_AlarmSetting extends BaseActivity
        implements View.OnClickListener,
                   CompoundButton.OnCheckedChangeListener,
                   OnRangeChangedListener {

    // ==================== 控件引用 ====================
    public TextView        titleText;         // ID 2131297159，告警类型标题
    public SwitchCompat    alarmSwitch;       // ID 2131296992，告警使能开关
    public TextView        switchLabel;       // ID 2131297158，告警类型文本
    public TextView        descLabel;         // ID 2131297157，告警说明文本
    public RelativeLayout  maxRow;            // ID 2131296890，上限行（可点击）
    public RelativeLayout  minRow;            // ID 2131296891，下限行（可点击）
    public TextView        maxLabel;          // ID 2131297143，上限标签
    public TextView        minLabel;          // ID 2131297144，下限标签
    public TextView        maxValueText;      // ID 2131297049，上限数值文本
    public TextView        minValueText;      // ID 2131297050，下限数值文本
    public RangeSeekBar    rangeSeekBar;      // ID 2131296905，范围滑动条

    // ==================== 数据状态 ====================
    public DeviceRecord    device;              // 当前关联设备
    /**
     * saveRangeToSensor and refreshSeekBar branch on this value's ordinal rather than on the
     * constants, so they depend on the enum's declaration order; an ordinal above 3 makes both do
     * nothing.
     */
    public AlertType alertType;
    public String           unitSymbol;        // 当前单位符号（温度由 AppSettings2 的 C/F 设置决定）

    // ==================== CompoundButton.OnCheckedChangeListener ====================
    /**
     * 告警开关切换回调（ID 2131296992）。
     * 开关 ON 时：各控件恢复正常颜色，SeekBar 为青绿(#008c8c)，可点击；
     * 开关 OFF 时：所有控件置灰(#d3d3d3)，不可点击。
     * 同时按 alertType 将开关状态写回 device 对应字段并调用 DeviceRegistry.save() 持久化，
     * 最后通过 EventBus.post(4, mac) 发出通知。
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // 仅响应告警开关（ID 2131296992）
        if (compoundButton.getId() != 2131296992) return;

        // 切换上下限行可用性
        this.maxRow.setEnabled(checked);
        // Disabled rows no longer deliver taps to onClick, so the limit screens cannot be opened
        // while the alarm is off.
        this.minRow.setEnabled(checked);

        // 文字颜色：ON 深灰 #3b3b3b；OFF 浅灰 #d3d3d3
        int textColor = checked ? Color.parseColor("#3b3b3b") : Color.parseColor("#d3d3d3");
        this.minLabel.setTextColor(textColor);
        this.maxLabel.setTextColor(textColor);

        // 数值颜色：ON 中灰 #808080；OFF 浅灰 #d3d3d3
        int valueColor = checked ? Color.parseColor("#808080") : Color.parseColor("#d3d3d3");
        this.maxValueText.setTextColor(valueColor);
        this.minValueText.setTextColor(valueColor);
        this.descLabel.setTextColor(valueColor);

        // SeekBar：ON 青绿 #008c8c；OFF 浅灰 #d3d3d3
        int barColor = checked ? Color.parseColor("#008c8c") : Color.parseColor("#d3d3d3");
        this.rangeSeekBar.setProgressColor(barColor);
        this.rangeSeekBar.setTickMarkInRangeTextColor(barColor);
        this.rangeSeekBar.setEnabled(checked);

        // 按告警类型将开关状态写入 device 字段
        AlertType type = this.alertType;
        // If alertType matches none of the four kinds, no flag is written, but the device is still
        // saved and the event is still posted.
        if (type == AlertType.ALERT_TYPE_TEMPERATURE)    device.temperatureAlarmEnabled  = checked;
        else if (type == AlertType.ALERT_TYPE_HUMIDITY)  device.humidityAlarmEnabled  = checked;
        else if (type == AlertType.ALERT_TYPE_AIR_PRESSURE) device.airPressureAlarmEnabled  = checked;
        else if (type == AlertType.ALERT_TYPE_ALTITUDE)   device.altitudeAlarmEnabled  = checked;

        // 持久化设备并通知
        DeviceRegistry.save(this.device);
        // This is the same event code and key that saveRangeToSensor posts, so listeners get one
        // notification for switch changes and limit changes alike.
        EventBus.post(4, this.device.mac);
    }

    // ==================== OnRangeChangedListener ====================
    /** Shows the limits while the bar moves; setValue in refreshSeekBar also fills the texts. */
    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        // The left thumb is the lower limit and the right thumb is the upper one, matching the
        // argument order of updateValueTexts.
        updateValueTexts(leftValue, rightValue);
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
    }

    /** A drag is saved when the thumb is let go, from the texts it left behind. */
    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
        // The save reads the value texts, not the thumbs, so what is stored is the two-decimal
        // figure on screen.
        saveRangeToSensor();
    }

    // ==================== 点击事件 ====================
    @Override
    public void onClick(View view) {
        // This is the back view registered in onCreate.
        if (view.getId() == 2131296864) {
            finish();
            return;
        }
        // Only the two limit rows get here; the row that was tapped decides whether the next
        // screen sets the upper or lower limit.
        if (view.getId() == 2131296890 || view.getId() == 2131296891) {
            SetValueType valueType;
            if (view.getId() == 2131296890) {
                valueType = SetValueType.SET_MAX;
            } else {
                valueType = SetValueType.SET_MIN;
            }
            Intent intent = new Intent();
            intent.setClass(this, Activity_SetAlarmValue.class);
            // A value screen already on top of the task is reused instead of stacked again.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The value screen gets the device key, which limit to set and the alarm kind.
            // Whatever it saves is reloaded in onResume.
            intent.putExtra("mac", this.device.mac);
            intent.putExtra("type_set_value", valueType);
            intent.putExtra("alert_type", alertType);
            startActivity(intent);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492908);
        Intent intent = getIntent();
        // Every later step reads this record, so the "mac" extra must name a device the registry
        // knows.
        this.device = DeviceRegistry.getByMac(intent.getStringExtra("mac"));
        this.alertType = (AlertType) intent.getSerializableExtra("alert_type");
        findViewById(2131296864).setOnClickListener(this);
        this.rangeSeekBar = (RangeSeekBar) findViewById(2131296905);
        this.alarmSwitch = (SwitchCompat) findViewById(2131296992);
        this.titleText = (TextView) findViewById(2131297159);
        this.switchLabel = (TextView) findViewById(2131297158);
        this.descLabel = (TextView) findViewById(2131297157);
        this.maxRow = (RelativeLayout) findViewById(2131296890);
        this.minRow = (RelativeLayout) findViewById(2131296891);
        this.minRow.setOnClickListener(this);
        this.maxRow.setOnClickListener(this);
        this.maxLabel = (TextView) findViewById(2131297143);
        this.minLabel = (TextView) findViewById(2131297144);
        this.maxValueText = (TextView) findViewById(2131297049);
        this.minValueText = (TextView) findViewById(2131297050);
        // Both listeners are attached before setChecked below. When the stored flag is true, that
        // call changes the switch and runs onCheckedChanged, which also saves and posts.
        this.alarmSwitch.setOnCheckedChangeListener(this);
        this.rangeSeekBar.setOnRangeChangedListener(this);
        // Two decimals here match the "#.00" pattern used for the value texts.
        this.rangeSeekBar.setIndicatorTextDecimalFormat("0.00");
        AlertType type = this.alertType;
        if (type == AlertType.ALERT_TYPE_TEMPERATURE) {
            this.titleText.setText(2131886156);
            this.switchLabel.setText(2131886156);
            this.descLabel.setText(getString(2131886667));
            this.alarmSwitch.setChecked(this.device.temperatureAlarmEnabled);
            this.unitSymbol = AppSettings2.useCelsius ? " °C" : " °F";
            // Both bounds are given in the display unit, because the thumbs and texts show that
            // unit and values are converted back to Celsius only when saved.
            float maxValue = !AppSettings2.useCelsius ? BeaconUtils.celsiusToFahrenheit(85.0f) : 85.0f;
            float minValue = !AppSettings2.useCelsius ? BeaconUtils.celsiusToFahrenheit(-40.0f) : -40.0f;
            RangeSeekBar bar = this.rangeSeekBar;
            // Only the bounds change; the bar keeps its own minInterval and stepCount.
            bar.setRange(minValue, maxValue, bar.minInterval, bar.stepCount);
            // Each unit has its own tick-label array, so the labels match the converted bounds.
            int tickArrayId = 2130903044;
            if (!AppSettings2.useCelsius) {
                tickArrayId = 2130903045;
            }
            this.rangeSeekBar.setTickMarkTextArray(getResources().getTextArray(tickArrayId));
        } else if (type == AlertType.ALERT_TYPE_HUMIDITY) {
            this.titleText.setText(2131886155);
            this.switchLabel.setText(2131886155);
            this.descLabel.setText(getString(2131886666));
            this.alarmSwitch.setChecked(this.device.humidityAlarmEnabled);
            this.unitSymbol = " %RH";
            RangeSeekBar bar = this.rangeSeekBar;
            bar.setRange(0.0f, 100.0f, bar.minInterval, bar.stepCount);
            this.rangeSeekBar.setTickMarkTextArray(getResources().getTextArray(2130903046));
        } else if (type == AlertType.ALERT_TYPE_AIR_PRESSURE) {
            this.titleText.setText(2131886153);
            this.switchLabel.setText(2131886153);
            this.descLabel.setText(getString(2131886664));
            this.alarmSwitch.setChecked(this.device.airPressureAlarmEnabled);
            this.unitSymbol = getString(2131886689);
            RangeSeekBar bar = this.rangeSeekBar;
            bar.setRange(300.0f, 1200.0f, bar.minInterval, bar.stepCount);
            this.rangeSeekBar.setTickMarkTextArray(getResources().getTextArray(2130903042));
        } else if (type == AlertType.ALERT_TYPE_ALTITUDE) {
            this.titleText.setText(2131886154);
            this.switchLabel.setText(2131886154);
            this.descLabel.setText(getString(2131886665));
            this.alarmSwitch.setChecked(this.device.altitudeAlarmEnabled);
            this.unitSymbol = " m";
            RangeSeekBar bar = this.rangeSeekBar;
            bar.setRange(-3000.0f, 10000.0f, bar.minInterval, bar.stepCount);
            this.rangeSeekBar.setTickMarkTextArray(getResources().getTextArray(2130903043));
        }
        // This runs after setRange so the stored limits are placed within the bounds just set.
        refreshSeekBar();
    }

    // ==================== 生命周期 ====================
    @Override
    public final void onResume() {
        super.onResume();
        // The record is fetched again by its mac because the value screen may have saved new
        // limits for it while this screen was hidden.
        this.device = DeviceRegistry.getByMac(this.device.mac);
        refreshSeekBar();
    }

    // ==================== Helpers ====================

    /**
     * 按当前单位回显下限/上限数值（格式化时临时切换为 Locale.US）。
     */
    public final void updateValueTexts(float minValue, float maxValue) {
        Locale originalLocale = Locale.getDefault();
        // DecimalFormat takes its symbols from the default locale. Switching the default to US
        // guarantees a '.' decimal point, which Float.parseFloat in saveRangeToSensor needs.
        Locale.setDefault(Locale.US);
        // With "#.00", 12.5 becomes "12.50" and 0.5 becomes ".50", which has no leading zero but
        // still parses back to 0.5.
        NumberFormat decFmt = new DecimalFormat("#.00");
        this.minValueText.setText(decFmt.format(minValue) + this.unitSymbol);
        this.maxValueText.setText(decFmt.format(maxValue) + this.unitSymbol);
        // The previous default is restored at once, so other formatting in the app is unaffected.
        Locale.setDefault(originalLocale);
    }

    /** 从 UI 读取上下限写回 device 对应字段（温度为华氏时换算回摄氏），随后持久化并通知。 */
    public final void saveRangeToSensor() {
        String maxValStr = this.maxValueText.getText().toString().trim();
        String minValStr = this.minValueText.getText().toString().trim();
        // The number is the text before the first space. The literal unit symbols all start with a
        // space, so "-40.00 °F" yields -40.0.
        float min = Float.parseFloat(minValStr.split(" ")[0]);
        float max = Float.parseFloat(maxValStr.split(" ")[0]);
        // Ordinal 0 is the branch that treats the values as temperatures and converts them from
        // Fahrenheit.
        switch (this.alertType.ordinal()) {
            case 0:
                if (!AppSettings2.useCelsius) {
                    // Limits are always stored in Celsius. For example, 185.00 °F becomes (185 -
                    // 32) × 0.5555556 ≈ 85.00 before the two-decimal rounding.
                    max = BeaconUtils.roundToTwoDecimals((max - 32.0f) * 0.5555556f);
                    min = BeaconUtils.roundToTwoDecimals((min - 32.0f) * 0.5555556f);
                }
                this.device.temperatureAlarmMax = max;
                this.device.temperatureAlarmMin = min;
                break;
            case 1:
                this.device.humidityAlarmMin = min;
                this.device.humidityAlarmMax = max;
                break;
            case 2:
                this.device.airPressureAlarmMax = max;
                this.device.airPressureAlarmMin = min;
                break;
            case 3:
                this.device.altitudeAlarmMax = max;
                this.device.altitudeAlarmMin = min;
                break;
            default:
                // An unknown kind returns before the save, so nothing is persisted or posted.
                return;
        }
        DeviceRegistry.save(this.device);
        EventBus.post(4, this.device.mac);
    }

    /**
     * 把 device 当前下限/上限设置到 rangeSeekBar（温度按当前单位显示）。
     */
    public final void refreshSeekBar() {
        switch (this.alertType.ordinal()) {
            case 0: {
                // Stored temperatures are Celsius and are converted only for display when
                // Fahrenheit is selected. This is the reverse of the conversion in
                // saveRangeToSensor.
                float maxValue = AppSettings2.useCelsius ? this.device.temperatureAlarmMax : BeaconUtils.celsiusToFahrenheit(this.device.temperatureAlarmMax);
                float minValue = AppSettings2.useCelsius ? this.device.temperatureAlarmMin : BeaconUtils.celsiusToFahrenheit(this.device.temperatureAlarmMin);
                // setValue takes the lower limit first, then the upper.
                this.rangeSeekBar.setValue(minValue, maxValue);
                break;
            }
            case 1:
                this.rangeSeekBar.setValue(this.device.humidityAlarmMin, this.device.humidityAlarmMax);
                break;
            case 2:
                this.rangeSeekBar.setValue(this.device.airPressureAlarmMin, this.device.airPressureAlarmMax);
                break;
            case 3:
                this.rangeSeekBar.setValue(this.device.altitudeAlarmMin, this.device.altitudeAlarmMax);
                break;
        }
    }

}
