/*
 * Confirms and performs restoring one deleted device. onCreate finds the record by the "mac"
 * extra. OK opens a confirmation dialog, and recover does the work once it is confirmed. recover
 * clears the deleted flag and saves the record, then refreshes the MQTT subscription for the MAC
 * and turns auto-connect back on. Finishing afterwards returns to the list, which reloads in
 * onResume.
 */
package cn.dalbenor.tsensor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.core.MainService;

import unnamed.BaseActivity;
import unnamed.BeaconUtils;
import unnamed.DelegatingHolder;
import unnamed.DeviceRecord;
import unnamed.DeviceRegistry;
import unnamed.RecoverConfirmDialog;

public class Activity_DeletedDevicesRecover extends BaseActivity implements View.OnClickListener {

    public DeviceRecord device;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deleted_device_recover);

        // Null when the registry has no device for this MAC. recover then only shows an error
        // toast.
        device = DeviceRegistry.devices.get(getIntent().getStringExtra("mac"));

        findViewById(R.id.recoverBackBtnL).setOnClickListener(this);
        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {

        // Cancel only closes; the sensor is recovered once OK is confirmed in the dialog.
        if(view.getId() == R.id.recoverBackBtnL || view.getId() == R.id.cancelButton) {

            finish();
        }
        else if(view.getId() == R.id.okButton) {

            final RecoverConfirmDialog dialog = new RecoverConfirmDialog(this, new DelegatingHolder(5, this));

            // Title and message come from resources; the dialog's confirm action is routed back
            // through DelegatingHolder.
            dialog.setTitleAndMessage(getString(R.string.txt_recover), getString(R.string.txt_confirm_recover));

            dialog.show();
        }
    }

    /** The dialog's confirm (DelegatingHolder kind 5). */
    public final void recover() {

        if(device != null) {

            // The flag is cleared before save so the stored record is no longer marked deleted.
            device.deleted = false;

            DeviceRegistry.save(device);

            // Re-enables the device's subscription and auto-connect after the record is saved.
            MainService.mqttManager.refreshSubscription(device.mac, true);

            BeaconUtils.setAutoConnect(device.mac, true);

            // Closing here returns to the list, whose onResume refresh drops the restored device.
            finish();
        }
        else {

            // Toast created with no text, then given its message before showing.
            final Toast toast = Toast.makeText(this, null, Toast.LENGTH_SHORT);

            toast.setText("unknown error !");
            toast.show();
        }
    }
}
