/*
 * Lets the user edit one calibration offset of one stored sensor record and saves it back.
 * onCreate loads the record from DeviceRegistry by the "mac" extra, reads which offset to edit
 * from "correction_type", and shows that offset with its title and unit. onClick parses the typed
 * number and converts a °F temperature offset back to Celsius. It then writes the value into the
 * record, saves it through DeviceRegistry and closes. The entered value is not checked against any
 * range.
 */
package cn.dalbenor.tsensor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalbenor.tsensor.R;
import unnamed.AppSettings2;
import unnamed.BaseActivity;
import unnamed.BeaconUtils;
import unnamed.CorrectionType;
import unnamed.DeviceRegistry;
import unnamed.SwitchingTextWatcher;
import unnamed.DeviceRecord;

/**
 * Edits one calibration offset of one sensor, chosen by the "mac" and "correction_type" extras.
 * The temperature offset is stored in Celsius. It is shown as stored when
 * AppSettings2.useCelsius is true and scaled to °F when it is false.
 */
public class Activity_SetCorrectionValue extends BaseActivity implements View.OnClickListener {

    public Button confirmButton;         //校准确认按钮
    public EditText valueInput;         //输入框
    /**
     * Set in onCreate to the offset as displayed, which is in °F when AppSettings2.useCelsius is
     * false.
     */
    public float currentValue;          //输入框初始值
    public DeviceRecord sensorData;            // 当前选中的传感器对象
    public CorrectionType correctionType;               //校准数值类型温度、湿度等

    /**
     * 点击监听器
     */
    @Override
    public void onClick(View view) {
        // Both buttons are handled only within this branch, so a click with no focused view has no
        // effect.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }

            // 取消按钮，关闭界面
            if (view.getId() == R.id.button_cancel_setCorrcctionValues) {
                finish();
            }
            // 确认按钮
            else if (view.getId() == R.id.button_confirm_setCorrectionValues) {

                // 解析输入数值
                float value = Float.parseFloat(valueInput.getText().toString().trim());
                switch (correctionType) {
                    case TEMPERATURE_CORRECTION:   //温度
                        // Only the 5/9 factor is applied, with no 32 shift, because an offset is a
                        // difference. For example, 1.8 °F becomes 1.8 × 5 / 9 = 1.0 °C before
                        // BeaconUtils.roundToTwoDecimals.
                        value = AppSettings2.useCelsius ? value : BeaconUtils.roundToTwoDecimals((value * 5) / 9);
                        sensorData.temperatureCorrection = value;
                        break;

                    case HUMIDITY_CORRECTION:      //相对湿度
                        sensorData.humidityCorrection = value;
                        break;

                    case ALTITUDE_CORRECTION:         //海拔
                        sensorData.altitudeCorrection = value;
                        break;

                    case AIR_PRESSURE_CORRECTION:  //大气压
                        sensorData.pressureCorrection = value;
                        break;

                    // An unrecognised type returns without saving and leaves the screen open.
                    default:
                        return;
                }

                // Only the save happens here; unlike the alarm screen, no event is posted.
                DeviceRegistry.save(sensorData);
                finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_correction_values);

        Intent intent = getIntent();
        sensorData = DeviceRegistry.getByMac(intent.getStringExtra("mac"));
        // Both must be set before the switch below reads them.
        correctionType = (CorrectionType) intent.getSerializableExtra("correction_type");

        // 按钮与控件初始化
        findViewById(R.id.button_cancel_setCorrcctionValues).setOnClickListener(this);
        confirmButton = findViewById(R.id.button_confirm_setCorrectionValues);
        confirmButton.setOnClickListener(this);
        TextView unitLabel = findViewById(R.id.textView_correction_unit);
        TextView titleLabel = findViewById(R.id.textView_correction_boxTitle);
        valueInput = findViewById(R.id.edt_correction_value);

        // 文本变化监听器
        valueInput.addTextChangedListener(new SwitchingTextWatcher(3, this));

        // 根据校准类型和设置项，填充初始值、标题、单位
        String title = null;
        // For an unknown type title stays null, so the UI fill below is skipped; that case has
        // already called finish().
        String value = "";
        String unit = "";

        switch (correctionType) {
            case TEMPERATURE_CORRECTION:
                title = getString(R.string.text_correction_standard_h2);

                unit = AppSettings2.useCelsius ?  " \u00b0C" : " \u00b0F";
                // In °F mode the stored Celsius offset is scaled by 9/5 only, so 1.0 becomes 1.8.
                // This matches the reverse scaling in onClick.
                currentValue = AppSettings2.useCelsius ? sensorData.temperatureCorrection : BeaconUtils.roundToTwoDecimals((sensorData.temperatureCorrection * 9) / 5);
                value = String.valueOf(currentValue);
                break;

            case HUMIDITY_CORRECTION:
                title = getString(R.string.text_correction_standard_h3);

                unit = " %RH";
                currentValue = sensorData.humidityCorrection;
                value = String.valueOf(currentValue);
                break;

            case ALTITUDE_CORRECTION:
                title = getString(R.string.text_correction_standard_h1);
                unit = getString(R.string.meter);
                currentValue = sensorData.altitudeCorrection;
                value = String.valueOf(currentValue);
                break;

            case AIR_PRESSURE_CORRECTION:
                title = getString(R.string.text_correction_standard_h4);
                unit = getString(R.string.text_unit_pa);
                currentValue = sensorData.pressureCorrection;
                value = String.valueOf(currentValue);
                break;

            // An unknown type closes the screen, but onCreate still runs on to the keyboard toggle
            // below.
            default:
                finish();
                break;
        }

        // 界面赋值（未知类型时不更新界面）
        if (title != null) {
            titleLabel.setText(title);
            unitLabel.setText(unit);
            valueInput.setText(value);
            valueInput.requestFocus();
        }

        // 显示键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is toggled open so the offset can be typed straight away.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }


}
