package unnamed;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.activity.Activity_AddDevice;
import cn.dalbenor.tsensor.core.MainService;

/**
 * Kind 0: OK of the add-sensor screen's MAC dialog. A MAC in one of the forms a scanned code may
 * carry is added and closes the dialog; anything else leaves it open with the hint as an error.
 * Kind 1: a main-list row's upgrade button, which updates that sensor to the latest publish.
 */
public final class DeviceClickListener2 implements View.OnClickListener {
    public final Object owner;
    public final Object value;
    public final int kind;
    public final Object extra;

    public DeviceClickListener2(Object owner, Object value, int kind, Object extra) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
        this.extra = extra;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                Activity_AddDevice activity = (Activity_AddDevice) owner;
                EditText editText = (EditText) value;
                String mac = editText.getText().toString().trim();
                if (!mac.matches("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}|([0-9A-Fa-f]{4}\\.){2}[0-9A-Fa-f]{4}|[0-9A-Fa-f]{12}")) {
                    editText.setError(activity.getString(R.string.input_sensor_mac_comment));
                    return;
                }
                // Saved in the form the scan gives, e.g. AA:BB:CC:DD:EE:FF.
                activity.addDeviceByMac(StringUtil.normalizeMac(mac));
                ((AlertDialog) extra).dismiss();
                break;
            case 1:
                String address = ((Reading) value).mac;
                FirmwareList firmwareList = (FirmwareList) MainService.firmwarePublishes.get(address);
                BeaconUtils.setAutoConnect(address, false);
                BeaconUtils.disconnectDevice(address);
                new Handler().postDelayed(new OtaUpdateTask(v.getContext(), address, firmwareList.entries.get(firmwareList.getLatestCode())), 1000);
                break;
        }
    }
}
