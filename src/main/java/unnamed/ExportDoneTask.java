package unnamed;

import android.widget.Toast;

/** Kind 0, on the main thread: the bulk export's result, exported of count sensors. */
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
        }
    }
}
