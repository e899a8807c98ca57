package unnamed;

/**
 * Kind 1: an alarm's time has come. While another alarm sounds it stays pending, since stopping
 * that one reschedules the pending alarms; otherwise it leaves the queue and sounds if its cause
 * still holds.
 */
public final class AlertRunnable implements Runnable {
    public final int type;
    public final int kind;
    public final String mac;

    public AlertRunnable(int type, int kind, String mac) {
        this.type = type;
        this.kind = kind;
        this.mac = mac;
    }

    @Override
    public void run() {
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
