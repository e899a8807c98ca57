package unnamed;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import cn.dalbenor.tsensor.activity.Activity_Main;

/**
 * Kind 1: the permission dialog's OK asks for the permissions the main screen needs (code 35).
 * Kind 2: a dialog's "no" button, which only closes it.
 */
public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogClickListener2(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1 && Activity_Main.instance != null) {
            ActivityCompat.requestPermissions(Activity_Main.instance, Activity_Main.getRequiredPermissions(), 35);
        }
    }
}
