/*
 * Shows the app version on the about screen, formatted from the package's versionName and
 * versionCode and suffixed with -Debug or -Release according to the debuggable flag. The two
 * agreement links only close the screen.
 */
package cn.dalbenor.tsensor.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.dalbenor.tsensor.R;
import cn.dalbenor.tsensor.TSensorApplication;

import unnamed.BaseActivity;

public class Activity_About extends BaseActivity implements View.OnClickListener {
    public TextView versionText;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both agreement links just finish the activity; any other view is ignored.
            case R.id.tv_algorithm_agreements:
            case R.id.tv_privacy_agreements:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        versionText = findViewById(R.id.tv_version);

        try {
            PackageManager packageManager = getPackageManager();
            // Looks up a fixed package name; if it is not installed, NameNotFoundException jumps
            // to the catch below, which clears the text and rethrows.
            PackageInfo packageInfo = packageManager.getPackageInfo("cn.dalbenor.tsensor", 0);
            String formatStr = getString(R.string.version);
            String originVersion = String.format(formatStr, packageInfo.versionName, packageInfo.versionCode);
            String packageName = TSensorApplication.instance.getPackageName();
            boolean isDebug = false;
            // Failures of this second lookup are ignored and leave isDebug false, which yields the
            // "-Release" suffix.
            try {
                PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    isDebug = (info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                }
            } catch (Exception ignored) {}
            String deployType = isDebug ? "-Debug" : "-Release";
            originVersion += deployType;

            versionText.setText(originVersion);

            // Listeners are attached only after the version lookup succeeds, since a failed lookup
            // exits through the catch.
            findViewById(R.id.tv_algorithm_agreements).setOnClickListener(this);
            findViewById(R.id.tv_privacy_agreements).setOnClickListener(this);
        }
        catch (PackageManager.NameNotFoundException e) {
            versionText.setText(null);

            throw new RuntimeException(e);
        }
    }
}
