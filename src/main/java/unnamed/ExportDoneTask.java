package unnamed;

import android.widget.Toast;

import cn.dalbenor.tsensor.activity.Activity_BulkOTA;

/**
 * Kind 0, on the main thread: the bulk export's result, exported of count sensors. Kind 1: the bulk
 * update's DFU of its current sensor from firmware id done to count, started off the main thread.
 */
public final class ExportDoneTask implements Runnable {
    public final Object owner;
    public final int done;
    public final int count;
    public final int kind;

    public ExportDoneTask(Object owner, int done, int count, int kind) {
        this.owner = owner;
        this.done = done;
        this.count = count;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Toast.makeText(((BulkExportRunnable) owner).activity, String.format("Export completed. %d/%d succeeded.", done, count), Toast.LENGTH_LONG).show();
                break;
            case 1:
                Activity_BulkOTA activity = (Activity_BulkOTA) owner;
                DfuStarter starter = new DfuStarter();
                starter.context = activity.context;
                starter.device = BeaconUtils.findDevice(activity.currentMac);
                starter.firmware = MessageSender.firmwareUrl(count);
                starter.firmwareType = 0;
                starter.listener = new DelegatingHolder(4, this);
                new Thread(new DeferredAction(11, activity.currentMac, starter)).start();
                break;
        }
    }
}
