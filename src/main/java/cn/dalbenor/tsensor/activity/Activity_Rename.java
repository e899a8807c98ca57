/*
 * Lets the user rename one stored sensor found by the MAC passed in the "mac" extra. onCreate
 * fills the field with the stored name and opens the keyboard. On save, the trimmed name is
 * written to the registry, event 12 is posted with the MAC, the screen finishes and the name is
 * sent to a SOAP service.
 */
package cn.dalbenor.tsensor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.dalbenor.tsensor.R;

import unnamed.BaseActivity;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.LoggingCallback;
import unnamed.EventBus;
import unnamed.NameTextWatcher;
import unnamed.SoapClient;

public class Activity_Rename extends BaseActivity implements View.OnClickListener {
    public EditText nameInput;
    public Button saveButton;

    /**
     * Read once in onCreate; both the initial load and the save look the record up again by this
     * MAC.
     */
    public String deviceMac;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename);
        deviceMac = getIntent().getStringExtra("mac");

        findViewById(R.id.iv_back).setOnClickListener(this);
        saveButton = findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);

        nameInput = findViewById(R.id.et_nickName);
        DeviceRecord recordByMac = DeviceRegistry.find(deviceMac);
        // Dereferences the found record directly, so a record for this MAC must exist before the
        // screen opens.
        nameInput.setText(recordByMac.name);
        nameInput.requestFocus();
        // The watcher gets the stored record alongside the activity, so it can compare the edited
        // text with the stored name.
        nameInput.addTextChangedListener(new NameTextWatcher(this, recordByMac));
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED opens the keyboard at once for the focused field.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden first, and the back and save actions run only while some view
        // holds focus.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
            if (view.getId() == R.id.iv_back) {  // 返回事件
                finish();
            } else if (view.getId() == R.id.tv_save) {
                // Looks up the record again, so the change applies to the registry's current
                // record for this MAC.
                DeviceRecord record = DeviceRegistry.find(deviceMac);
                // Only surrounding whitespace is trimmed; NameTextWatcher keeps Save off for an empty name.
                record.name = nameInput.getText().toString().trim();
                DeviceRegistry.save(record);
                // 修改名称事件
                EventBus.post(12, deviceMac);
                // finish() only ends the screen later; the code below still runs and sends the
                // call.
                finish();

                String methodName = "IoT_SetSensorName";
                // 获取URL，命名空间
                String wsdl_url = "http://erpws-debug.vendor.example/MainService.asmx";
                String soap_action = "http://erpws.vendor.example/";
                // Arguments go as alternating name and value pairs: sensorMac then sensorName.
                Object[] params = new Object[]{"sensorMac", deviceMac, "sensorName", record.name};

                // The reply goes to LoggingCallback(17); the local record is already saved,
                // whatever the call returns.
                SoapClient.call(wsdl_url, soap_action,
                        methodName, new LoggingCallback(17), params);
            }
        }
    }
}
