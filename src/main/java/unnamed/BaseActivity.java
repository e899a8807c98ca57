/*
 * Base activity that colors the status bar, registers with EventBus for the activity's lifetime,
 * and applies ViewUtils.setupDecorView on each start.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity implements BeaconEventListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 设置状态栏颜色
        this.getWindow().setStatusBarColor(this.getResources().getColor(2131099730));
        super.onCreate(savedInstanceState);
        // This registration pairs with unregister in onDestroy and must stay balanced.
        EventBus.register(this);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    public void onStatusChanged(int status, String address) {
    }

    @Override
    public void onStart() {
        super.onStart();
        View decorView = this.getWindow().getDecorView();
        // Runs on every start, so the decor setup is reapplied each time the activity returns to
        // the foreground.
        ViewUtils.setupDecorView(decorView);
    }
}
