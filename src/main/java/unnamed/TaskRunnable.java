package unnamed;

import android.view.View;

import cn.dalbenor.tsensor.activity.Activity_ConfigureAllNearbyDevices;

/**
 * Tasks of the configure-all screen. Kind 0 is the per-device timeout: the sensor did not answer
 * within a minute, so it is given up the way a rejection gives it up and scanning goes on. Kind 1
 * (1 s after the start) makes the screen hear the beacons; kind 2 scrolls the log to its end.
 */
public final class TaskRunnable implements Runnable {
    public final Activity_ConfigureAllNearbyDevices activity;
    public final int kind;

    public TaskRunnable(Activity_ConfigureAllNearbyDevices activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                if (activity.currentMac != null) {
                    BeaconUtils.setAutoConnect(activity.currentMac, false);
                    BeaconUtils.disconnectDevice(activity.currentMac);
                }
                activity.appendLog("timeout, device skipped.", true);
                BeaconUtils.setSyncTimeout(activity.stopButton.isEnabled() ? -1 : 0);
                activity.busy = false;
                activity.currentMac = null;
                activity.appendLog("Scanning...", false);
                break;
            case 1:
                BeaconUtils.registerBeaconHandler(activity, true);
                break;
            case 2:
                activity.logScroll.fullScroll(View.FOCUS_DOWN);
                break;
        }
    }
}
