package unnamed;

import android.content.DialogInterface;

import cn.dalbenor.tsensor.activity.Activity_Setting;

/**
 * The confirm buttons of Activity_Setting's device dialogs: 0 temperature compensation, 1 reset,
 * 2 start, 3 stop. The code names no command word for any of them, so a click only closes the
 * dialog and nothing is sent; the compensation result would come back as reply 0x080b.
 */
public final class SettingDialogListener implements DialogInterface.OnClickListener {
    public final Activity_Setting activity;
    public final int kind;

    public SettingDialogListener(Activity_Setting activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
