package unnamed;

import cn.dalbenor.tsensor.core.MainService;

/**
 * Replies about one sensor. Kind 1: its name as the SOAP service keeps it. Kind 4: the firmware
 * web service's publish info for its firmware id.
 */
public final class PublishIdMessage implements SoapClient.Callback, ProgressListener {
    public final String mac;
    public final int kind;

    public PublishIdMessage(String mac, int kind) {
        this.mac = mac;
        this.kind = kind;
    }

    @Override
    public void onSoapResult(String name) {
        if (kind == 1 && name != null && !name.isEmpty()) {
            PreferenceStore.preferences.edit().putString(mac, name).apply();
            DeviceRecord record = DeviceRegistry.devices.get(mac);
            if (record != null && !name.equals(record.name)) {
                record.name = name;
                DeviceRegistry.save(record);
                EventBus.post(12, mac);
            }
        }
        if (kind == 4) {
            new DelegatingHolder(kind, this).onMessageReceived(name);
        }
    }

    @Override
    public void onFirmwareList(FirmwareList firmwareList) {
        MainService.firmwarePublishes.put(mac, firmwareList);
        EventBus.post(14, mac);
    }
}
