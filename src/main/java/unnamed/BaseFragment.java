/*
 * Registers with EventBus from onCreate until onDestroy and forwards each event to onDataEvent,
 * which subclasses override since onStatusChanged is final.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** A fragment that hears the app's events, as BaseActivity does, through onDataEvent. */
public abstract class BaseFragment extends Fragment implements BeaconEventListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public final void onStatusChanged(int code, String mac) {
        onDataEvent(code, mac);
    }

    public void onDataEvent(int event, String mac) {
    }

    /**
     * requireActivity and requireContext throw IllegalStateException when the fragment is not
     * attached, so call these only while it is.
     */
    public final Activity getHostActivity() {
        return requireActivity();
    }

    public final Context getHostContext() {
        return requireContext();
    }

    public final String getStringRes(int resId) {
        return getString(resId);
    }
}
