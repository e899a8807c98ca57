/*
 * Lets the user edit one upper or lower alarm threshold of one stored sensor record and saves it
 * back. onCreate loads the record from DeviceRegistry by the "mac" extra and takes the quantity
 * and side from the "alert_type" and "type_set_value" extras. It then fills in the title, unit,
 * current value and validation bounds for that quantity. onClick checks the typed number against
 * those bounds and against the opposite threshold, writes it into the record, saves it, posts an
 * event with the record's mac and closes the screen. onCreate must run first, since onClick relies
 * on every field it fills.
 */
package cn.dalbenor.tsensor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalbenor.tsensor.R;
import unnamed.AlertType;
import unnamed.AppSettings2;
import unnamed.BaseActivity;
import unnamed.BeaconUtils;
import unnamed.DelegatingHolder;
import unnamed.DeviceRegistry;
import unnamed.ErrorDialog;
import unnamed.EventBus;
import unnamed.SwitchingTextWatcher;
import unnamed.NumberInputFilter;
import unnamed.DeviceRecord;
import unnamed.SetValueType;
import unnamed.StringUtils;

/**
 * Edits one alarm threshold (upper or lower) of one sensor, chosen by the "mac", "alert_type" and
 * "type_set_value" intent extras. Temperatures are stored in Celsius. They are shown unchanged
 * with a °C unit when AppSettings2.useCelsius is true, and converted with a °F unit when it is
 * false.
 */
public class Activity_SetAlarmValue extends BaseActivity implements View.OnClickListener {
    public EditText valueInput;        // 数值输入框
    public Button confirmButton;       // “确定”按钮

    public TextView titleLabel;       // 标题文本
    public TextView unitLabel;        // 单位文本

    /**
     * Hard bounds for the quantity, in the unit shown to the user. For temperature in °F mode they
     * are the Celsius bounds -40 and 85 passed through celsiusToFahrenheit, so every check in
     * onClick compares numbers in the displayed unit.
     */
    public float upperLimit;           // 输入的最大值限制
    public float lowerLimit;           // 输入的最小值限制
    public String unit;                // 显示的单位

    /**
     * True only when the extra equals SET_MAX; any other or missing "type_set_value" edits the
     * lower threshold.
     */
    public boolean isSetMax;    // 当前是设置最大值还是最小值
    /**
     * Both stored thresholds, converted to the displayed unit like upperLimit. onClick uses them
     * to keep a new upper threshold above the current lower one, and a new lower threshold below
     * the current upper one.
     */
    public float minSetValue;          // 当前最小设定值（用于校验）
    public float maxSetValue;          // 当前最大设定值（用于校验）

    public DeviceRecord sensorData;        // 当前选中的传感器对象
    public AlertType alertType;            // 报警类型：温度、湿度等

    /**
     * 点击监听器
     */
    @Override
    public void onClick(View view) {
        // The buttons are handled only inside this branch, so a click while no view holds focus
        // does nothing. When a view does hold focus, the keyboard is hidden before the button is
        // handled.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }

            // 取消按钮，关闭界面
            if (view.getId() == R.id.button_cancel_setAlarmValues) {
                finish();
            }
            // 确认按钮，验证输入并提交
            else if (view.getId() == R.id.button_confirm_setAlarmValues) {

                // 构建文案提示语
                String minRangeMessage = StringUtils.appendAndBuild(new StringBuilder("The input number must be greater than or equal to ").append(lowerLimit).append(unit)
                        .append(" , less than ").append(upperLimit), unit, " !");
                // All four messages are built on every confirm click, although at most one is
                // shown. StringUtils.appendAndBuild ends each one with the unit and closing text.
                String maxRangeMessage = StringUtils.appendAndBuild(new StringBuilder("The input number must be less than  or equal to ").append(upperLimit).append(unit)
                        .append(" ,  greater than ").append(lowerLimit), unit, " !");
                String aboveMinMessage = StringUtils.appendAndBuild(new StringBuilder("The input number must be greater than the minimum value set ( ").append(minSetValue), unit, " ) !");
                String belowMaxMessage = StringUtils.appendAndBuild(new StringBuilder("The input number must be less than the maximum value set ( ").append(maxSetValue), unit, " ) !");

                // 解析输入数值
                float value = Float.parseFloat(valueInput.getText().toString().trim());

                // 验证输入是否合法
                if (isSetMax) {  /* 最大值 */
                    String errorMessage = null;

                    // For an upper threshold the value must lie in (lowerLimit, upperLimit] and be
                    // strictly above the current lower threshold. With humidity limits 0 and 100
                    // and a lower threshold of 30: 0 and 100.5 give the range message, 30 gives
                    // the minimum message, and 100 passes.
                    if (value > upperLimit || value <= lowerLimit) {
                        errorMessage = maxRangeMessage;
                    } else if (value <= minSetValue) {
                        errorMessage = aboveMinMessage;
                    }

                    // Showing the dialog and returning means nothing is saved and the screen stays
                    // open for another try.
                    if (errorMessage != null) {
                        showInputError(errorMessage);
                        return;
                    }

                } else { /* 最小值 */

                    String errorMessage = null;

                    // For a lower threshold the value must lie in [lowerLimit, upperLimit) and be
                    // strictly below the current upper threshold. With altitude limits -3000 and
                    // 10000 and an upper threshold of 500: -3000 passes, 10000 gives the range
                    // message, and 500 gives the maximum message.
                    if (value < lowerLimit || value >= upperLimit) {
                        errorMessage = minRangeMessage;
                    } else if (value >= maxSetValue) {
                        errorMessage = belowMaxMessage;
                    }

                    // As in the upper branch, an error leaves the record unchanged and the screen
                    // open.
                    if (errorMessage != null) {
                        showInputError(errorMessage);
                        return;
                    }
                }

                // 根据报警类型，更新对应字段并写入设备数据
                switch (alertType) {
                    case ALERT_TYPE_TEMPERATURE:
                        // Validation ran in the displayed unit, so a °F entry is turned back into
                        // Celsius before it is stored, as (F - 32) × 5/9. For example, 212 gives
                        // 180 × 0.5555556 ≈ 100.00001, which is then passed to
                        // BeaconUtils.roundToTwoDecimals.
                        if (!AppSettings2.useCelsius) {
                            value = (value - 32) * 0.5555556F;
                            value = BeaconUtils.roundToTwoDecimals(value);
                        }
                        if (isSetMax) {
                            sensorData.temperatureAlarmMax = value;
                        } else {
                            sensorData.temperatureAlarmMin = value;
                        }
                        break;
                    case ALERT_TYPE_HUMIDITY:
                        if (isSetMax) {
                            sensorData.humidityAlarmMax = value;
                        } else {
                            sensorData.humidityAlarmMin = value;
                        }
                        break;
                    case ALERT_TYPE_AIR_PRESSURE:
                        if (isSetMax) {
                            sensorData.airPressureAlarmMax = value;
                        } else {
                            sensorData.airPressureAlarmMin = value;
                        }
                        break;
                    case ALERT_TYPE_ALTITUDE:
                        if (isSetMax) {
                            sensorData.altitudeAlarmMax = value;
                        } else {
                            sensorData.altitudeAlarmMin = value;
                        }
                        break;
                    // Any other alert type leaves the record untouched and the screen open.
                    default:
                        return;
                }

                // 保存设备记录并发送事件
                DeviceRegistry.save(sensorData);
                // The record is saved first, then the event carrying its mac is posted, and only
                // after both does the screen close.
                EventBus.post(4, sensorData.mac);

                finish(); // 关闭输入界面
            }
        }
    }

    /**
     * 页面初始化
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_alarm_values);

        Intent intent = getIntent();
        // sensorData and alertType must be set before the switch below, which reads both.
        sensorData = DeviceRegistry.getByMac(intent.getStringExtra("mac"));
        alertType = (AlertType) intent.getSerializableExtra("alert_type");

        SetValueType setValueType = (SetValueType) intent.getSerializableExtra("type_set_value");
        isSetMax = (setValueType == SetValueType.SET_MAX);  //是否是设置最大值

        // 按钮与控件初始化
        findViewById(R.id.button_cancel_setAlarmValues).setOnClickListener(this);
        confirmButton = findViewById(R.id.button_confirm_setAlarmValues);
        confirmButton.setOnClickListener(this);
        unitLabel = findViewById(R.id.textView_alert_unit);
        titleLabel = findViewById(R.id.textView_inputBox_title);
        valueInput = findViewById(R.id.edt_alarm_value);
        valueInput.setFilters(new InputFilter[]{new NumberInputFilter(0)});
        valueInput.addTextChangedListener(new SwitchingTextWatcher(2, this));

        // 根据报警类型和设置项，填充初始值、标题、单位、限制范围
        String title = null;
        // If no case matches, value stays empty and title stays null, so the UI fill below is
        // skipped.
        String value = "";

        switch (alertType) {
            case ALERT_TYPE_TEMPERATURE:
                title = getString(isSetMax ? R.string.text_set_upper_temp_alert : R.string.text_set_lower_temp_alert);
                float storedValue = isSetMax ? sensorData.temperatureAlarmMax : sensorData.temperatureAlarmMin;
                // The stored Celsius threshold is shown unchanged in °C mode and through
                // celsiusToFahrenheit in °F mode; onClick reverses this before saving.
                value = String.valueOf(AppSettings2.useCelsius ? storedValue : BeaconUtils.celsiusToFahrenheit(storedValue));
                unit = AppSettings2.useCelsius ? " \u00b0C" : " \u00b0F";
                upperLimit = AppSettings2.useCelsius ? 85 : BeaconUtils.celsiusToFahrenheit(85);
                lowerLimit = AppSettings2.useCelsius ? -40 : BeaconUtils.celsiusToFahrenheit(-40);
                maxSetValue = AppSettings2.useCelsius ? sensorData.temperatureAlarmMax : BeaconUtils.celsiusToFahrenheit(sensorData.temperatureAlarmMax);
                minSetValue = AppSettings2.useCelsius ? sensorData.temperatureAlarmMin : BeaconUtils.celsiusToFahrenheit(sensorData.temperatureAlarmMin);
                break;

            case ALERT_TYPE_HUMIDITY:
                title = getString(isSetMax ? R.string.text_set_upper_humi_alert : R.string.text_set_lower_humi_alert);
                value = String.valueOf(isSetMax ? sensorData.humidityAlarmMax : sensorData.humidityAlarmMin);
                unit = " %RH";
                upperLimit = 100;
                lowerLimit = 0;
                maxSetValue = sensorData.humidityAlarmMax;
                minSetValue = sensorData.humidityAlarmMin;
                break;

            case ALERT_TYPE_AIR_PRESSURE:
                title = getString(isSetMax ? R.string.text_set_upper_co2_alert : R.string.text_set_lower_co2_alert);
                value = String.valueOf(isSetMax ? sensorData.airPressureAlarmMax : sensorData.airPressureAlarmMin);
                unit = getString(R.string.hPa);
                upperLimit = 1200;
                lowerLimit = 300;
                maxSetValue = sensorData.airPressureAlarmMax;
                minSetValue = sensorData.airPressureAlarmMin;
                break;

            case ALERT_TYPE_ALTITUDE:
                title = getString(isSetMax ? R.string.text_alarm_altitude_upperlimit : R.string.text_alarm_altitude_lowerlimit);
                value = String.valueOf(isSetMax ? sensorData.altitudeAlarmMax : sensorData.altitudeAlarmMin);
                unit = " m";
                upperLimit = 10000;
                lowerLimit = -3000;
                maxSetValue = sensorData.altitudeAlarmMax;
                minSetValue = sensorData.altitudeAlarmMin;
                break;
        }

        // 界面赋值（未知类型时不更新界面）
        if (title != null) {
            titleLabel.setText(title);
            valueInput.setText(value);
            valueInput.requestFocus();
            unitLabel.setText(unit);
        }

        // 显示键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED toggles the soft keyboard so typing can start at once. This runs even
            // when the alert type matched no case.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Show input error Dialog
     */
    public final void showInputError(String msg) {

        // A new dialog is built on each call with the fixed "Input Error" title and the given
        // message; the activity stays open behind it.
        ErrorDialog errorDialog = new ErrorDialog(this, new DelegatingHolder(6, this));
        errorDialog.setTitleAndMessage("Input Error", msg);
        errorDialog.show();
    }
}
