/*
 * One DataSetObserver class serving four kinds of target, chosen by kind. The target must be of
 * the type its kind expects, or the cast fails when the callback fires. Kind 0 sets the adapter's
 * validity flag and forwards the notification; kind 1 shows the popup again on change if it is
 * showing and dismisses it on invalidation. Kind 2 rebuilds the tabs, and any other kind calls
 * dataSetChanged, both the same for both events.
 */
package unnamed;

import android.database.DataSetObserver;

import com.google.android.material.tabs.TabLayout;

public final class TargetObserver extends DataSetObserver {
    public final Object target;
    public final int kind;

    public TargetObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged() {
        switch(this.kind) {
            case 0 -> {
                DataSetAdapter adapter = (DataSetAdapter)target;
                adapter.dataValid = true;
                adapter.notifyDataSetChanged();
            }
            case 1 -> {
                BasePopupWindow popup = (BasePopupWindow)target;
                if (popup.popup.isShowing()) popup.show();
            }
            case 2 -> ((TabLayout)target).populateFromPagerAdapter();
            default -> ((TabContent)target).dataSetChanged();
        }
    }

    @Override
    public final void onInvalidated() {
        switch(this.kind) {
            case 0 -> {
                DataSetAdapter adapter = (DataSetAdapter)target;
                adapter.dataValid = false;
                adapter.notifyDataSetInvalidated();
            }
            case 1 -> ((BasePopupWindow)target).dismiss();
            case 2 -> ((TabLayout)target).populateFromPagerAdapter();
            default -> ((TabContent)target).dataSetChanged();
        }
    }
}
