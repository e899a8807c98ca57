/*
 * Holds one export progress snapshot and, when run, writes the file name and a current/total count
 * into the export activity's two text views.
 */
package unnamed;

import cn.dalbenor.tsensor.activity.Activity_BulkExportSensorData;

public final class ExportProgressUpdater implements Runnable {
   public final BulkExportRunnable exportTask;
   public final String fileName;
   public final int current;
   public final int total;

   public ExportProgressUpdater(BulkExportRunnable exportTask, String fileName, int current, int total) {
      this.exportTask = exportTask;
      this.fileName = fileName;
      this.current = current;
      this.total = total;
   }

   @Override
   public final void run() {
      Activity_BulkExportSensorData activity = this.exportTask.activity;
      activity.fileNameText.setText("Exporting: " + this.fileName);
      // With current 3 and total 12 the count view shows 3/12.
      activity.countText.setText(String.format("%d/%d", this.current, this.total));
   }
}
