package unnamed;

/** Shows a chart load's progress on the UI thread; kind 4 is the only kind. */
public final class DeferredTask implements Runnable {
    public final int percent;
    public final int kind;
    public final Object target;

    public DeferredTask(int percent, int kind, Object target) {
        this.percent = percent;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4:
                ((TrendChartFragment) ((DeferredAction) target).second).loadingText.setText(percent + "%");
                break;
        }
    }
}
