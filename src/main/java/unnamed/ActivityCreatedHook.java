/*
 * On each activity-created callback, passes the activity to LifecycleReporter.inject and ignores
 * the saved state bundle.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public final class ActivityCreatedHook extends BaseActivity {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        int value = InjectorState.value;
        LifecycleReporter.inject(activity);
    }

}
