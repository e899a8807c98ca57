/*
 * Runs a bulk sensor export in mode 0 and dismisses the progress dialog in any other mode. Mode 0
 * counts the selected devices, exports each one in turn and logs through showMessage. Progress,
 * success and completion updates are posted to main-looper handlers. When it finishes, it posts a
 * second instance in dismiss mode if the dialog is still showing.
 */
package unnamed;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import cn.dalbenor.tsensor.activity.Activity_BulkExportSensorData;

import java.util.ArrayList;

public final class BulkExportRunnable implements Runnable {
    /**
     * 0 runs the export; any other value only dismisses the dialog.
     */
    public final int mode;
    public final Activity_BulkExportSensorData activity;

    @Override
    public final void run(){
        switch(mode){
            // The first pass counts the selected devices, so with 5 sensors and 3 selected, count
            // is 3 and progress runs from 1 to 3.
            case 0: {
                ArrayList sensors = this.activity.sensors;
                int size = sensors.size();
                int count = 0;
                int i = 0;
                Object item;
                while(i < size){
                    item = sensors.get(i);
                    i++;
                    if(((DeviceRecord)item).selected){
                        count++;
                    }
                }
                int progress = 0;
                sensors = this.activity.sensors;
                int sensorCount = sensors.size();
                int exported = 0;
                int index = 0;
                // Progress advances before each export attempt, so it counts attempts rather than
                // successes.
                while(index < sensorCount){
                    // break next acts as continue for unselected devices; the plain break at the
                    // cancel check leaves the whole loop.
                    next: {
                        Object device = sensors.get(index);
                        index++;
                        DeviceRecord deviceRecord = (DeviceRecord) device;
                        if(!deviceRecord.selected){
                            break next;
                        }
                        // A true cancelled flag stops all remaining devices, not just the current
                        // one.
                        if(this.activity.cancelled){
                            this.activity.showMessage("Export cancelled by user.");
                            // After a cancel, the code still falls through to dismiss the dialog
                            // and post the completion task.
                            break;
                        }
                        progress++;
                        String name = deviceRecord.name;
                        Handler progressHandler = new Handler(Looper.getMainLooper());
                        ExportProgressUpdater progressUpdater = new ExportProgressUpdater(this, name, progress, count);
                        progressHandler.post(progressUpdater);
                        Activity_BulkExportSensorData owner = this.activity;
                        StringBuilder sb = (new StringBuilder("Exporting data for: ")).append(name);
                        owner.showMessage(sb.toString());

                        try{
                            Activity_BulkExportSensorData exportOwner = this.activity;
                            // exported counts only true returns. Exceptions are caught per device,
                            // so one failure does not stop the remaining devices.
                            if(exportOwner.exportSensor(deviceRecord)){
                                exported++;
                                Handler handler = new Handler(Looper.getMainLooper());
                                // Receives the running success count, so it is 1 after the first
                                // success, then 2, and so on.
                                AlertRunnable alertRunnable = new AlertRunnable(exported, 0, this);
                                handler.post(alertRunnable);
                                exportOwner = this.activity;
                                StringBuilder successSb = (new StringBuilder("Export successful for: ")).append(name);
                                exportOwner.showMessage(successSb.toString());
                            } else {
                                StringBuilder failureSb = (new StringBuilder("Export failed for: ")).append(name);
                                this.activity.showMessage(failureSb.toString());
                            }
                        } catch(Exception e){
                            StringBuilder errorSb = (new StringBuilder("Error exporting ")).append(name)
                                    .append(": ").append(e.getMessage());
                            this.activity.showMessage(errorSb.toString());
                        }
                    }
                }

                Activity_BulkExportSensorData host = this.activity;
                Dialog dialog = host.progressDialog;
                // The dismiss is posted as a mode-1 instance so that it runs on the main thread,
                // which owns the dialog.
                if(dialog != null && dialog.isShowing()){
                    Handler handler = new Handler(Looper.getMainLooper());
                    BulkExportRunnable dismissRunnable = new BulkExportRunnable(
                            host,
                            1
                    );
                    handler.post(dismissRunnable);
                }

                Handler finalHandler = new Handler(Looper.getMainLooper());
                // Receives successes and attempts, for example 2 and 3 when one of three selected
                // devices failed.
                ExportDoneTask completionTask = new ExportDoneTask(this, exported, count, 0);
                finalHandler.post(completionTask);
                host = this.activity;
                StringBuilder sb = (new StringBuilder()).append("-----------------------------------");
                host.showMessage(sb.toString());
                // With 2 of 3 succeeding, this logs "Export completed. 2/3 succeeded."
                this.activity.showMessage(String.format("Export completed. %d/%d succeeded.", exported, count));
                return;
            }
            default: {
                // Reached in mode 1, which mode 0 posts only after it has seen a non-null, showing
                // dialog.
                this.activity.progressDialog.dismiss();
            }
        }
    }

    public BulkExportRunnable(Activity_BulkExportSensorData activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
