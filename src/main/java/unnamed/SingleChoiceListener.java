package unnamed;

import android.content.DialogInterface;

/**
 * Kind 0 is the xls/xlsx pick of the Excel export. The dialog's list keeps the checked item
 * itself, and ExportChoiceListener kind 1 reads it, so a pick needs nothing more here.
 */
public final class SingleChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;

    public SingleChoiceListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
