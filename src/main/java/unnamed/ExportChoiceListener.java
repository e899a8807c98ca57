package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.activity.Activity_ExportData;

/**
 * Kind 0 shares the exported file (name is its MIME type, target its path). Kind 1 starts the
 * Excel export (name is the base file name, target the selected DeviceRecords).
 */
public final class ExportChoiceListener implements DialogInterface.OnClickListener {
    public final Activity_ExportData activity;
    public final String name;
    public final Object target;
    public final int kind;

    public ExportChoiceListener(Activity_ExportData activity, String name, Object target, int kind) {
        this.activity = activity;
        this.name = name;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                // The same authority as the open button's (DialogClickListener kind 2).
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File((String) target));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(name);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.str_export)));
                break;
            }
            case 1: {
                // Item 0 of the dialog's list is xls, item 1 xlsx.
                boolean xlsx = ((AlertDialog) dialog).getListView().getCheckedItemPosition() == 1;
                activity.showLoadingDialog();
                new Thread(new ExportWrapper(this, xlsx)).start();
                break;
            }
        }
    }
}
