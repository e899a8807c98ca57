package unnamed;

/** Kind 0, on the main thread: the bulk export's count of sensors exported so far. */
public final class AlertRunnable implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    public AlertRunnable(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((BulkExportRunnable) target).activity.progressText.setText(String.valueOf(value));
                break;
        }
    }
}
