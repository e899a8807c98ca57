package unnamed;

import android.content.DialogInterface;

import cn.dalbenor.tsensor.activity.Activity_Main;

/** Exit confirmed: event 6 stops the service and ends the app. */
public final class ExitConfirmListener implements DialogInterface.OnClickListener {
    public final Activity_Main activity;

    public ExitConfirmListener(Activity_Main activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EventBus.post(6, null);
    }
}
