package unnamed;

/**
 * Kind 0, on the main thread: the bulk export's count of sensors exported so far. Kind 1: an
 * alarm's time has come. While another alarm sounds it stays pending, since stopping that one
 * reschedules the pending alarms; otherwise it leaves the queue and sounds if its cause still holds.
 */
public final class AlertRunnable implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    public AlertRunnable(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((BulkExportRunnable) target).activity.progressText.setText(String.valueOf(value));
                break;
            case 1:
                sound(value, (String) target);
                break;
        }
    }

    static void sound(int type, String mac) {
        AlertManager.scheduledRunnables.remove(mac + StringUtils.alarmTypeName(type));
        if (AlertManager.alertPlayer != null && AlertManager.alertPlayer.isPlaying()) {
            return;
        }
        AlertManager.removeScheduled(type, mac);
        DeviceRecord record = DeviceRegistry.find(mac);
        if (record == null) {
            return;
        }
        if (type == 2 && !record.isAlarmOn()) {
            return;
        }
        if (type == 1 && record.dataSource == 0) {
            BeaconInfo beacon = BeaconUtils.findDevice(mac);
            if (beacon != null && beacon.state == ConnectionState.Connected) {
                return;
            }
        }
        AlertManager.playAlert(type, mac);
    }
}
