/*
 * Sets the holder activity's lower-limit field to one fixed string resource when a dialog button
 * is clicked. Both branches do the same thing, whatever the kind or button.
 */
package unnamed;

import android.content.DialogInterface;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
   public final int kind;
   public final SettingsHolder holder;

   public SettingsDialogClickListener(SettingsHolder holder, int kind) {
      this.kind = kind;
      this.holder = holder;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch (this.kind) {
      case 0:
         this.holder.activity.lowerLimitEdit.setText(2131886130);
         return;
      default:
         this.holder.activity.lowerLimitEdit.setText(2131886130);
         return;
      }
   }
}
