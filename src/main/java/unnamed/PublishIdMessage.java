package unnamed;

/** Replies about one sensor. Kind 1: its name as the SOAP service keeps it. */
public final class PublishIdMessage implements SoapClient.Callback {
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
    }
}
