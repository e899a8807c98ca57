package unnamed;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;

/**
 * The dialog is read from dialogs[0] at click time, so it can be stored after the listener is
 * built.
 */
public final class DialogActionClickListener implements View.OnClickListener {
   public final int kind;
   public final AlertDialog[] dialogs;

   public DialogActionClickListener(AlertDialog[] dialogs, int kind) {
      this.kind = kind;
      this.dialogs = dialogs;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      case 0:
         AlertManager.stopAlert();
         this.dialogs[0].dismiss();
         break;
      case 1:
         AlertManager.stopAlert();
         // Each pending alert's runnable is looked up by address plus its alarm type key and removed
         // from both the map and the handler before the list is cleared. size is read once, so the
         // list must not change during the loop.
         ArrayList pendingAlerts = AlertManager.pendingAlerts;
         int size = pendingAlerts.size();
         int i = 0;

         while(i < size) {
            Object item = pendingAlerts.get(i);
            i++;
            AlertEntry entry = (AlertEntry)item;
            String key = entry.address + StringUtils.alarmTypeName(entry.type);
            Runnable runnable = (Runnable)AlertManager.scheduledRunnables.remove(key);
            if(runnable != null) {
               AlertManager.handler.removeCallbacks(runnable);
            }
         }

         pendingAlerts.clear();
         this.dialogs[0].dismiss();
         break;
      case 2:
         AlertManager.stopAndSnooze(10L, true);
         this.dialogs[0].dismiss();
         break;
      case 3:
         AlertManager.stopAndSnooze(60L, true);
         this.dialogs[0].dismiss();
         break;
      // Any kind other than 0 to 3 snoozes with 1440.
      default:
         AlertManager.stopAndSnooze(1440L, true);
         this.dialogs[0].dismiss();
      }

   }
}
