/*
 * Handles choices on the common settings screen of Activity_CommonSetting. Both handlers first
 * turn their code into a zero-based index with StringUtils.toZeroBased. onSettingClick sends index
 * 0 to the device home screen and posts event 6 on EventBus for index 1. onUnitChosen switches the
 * shared AppSettings2.useCelsius flag, stores it under "CorF" in PreferenceStore.temperaturePrefs
 * and updates the activity's unit label.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;

import cn.dalbenor.tsensor.activity.Activity_CommonSetting;

public final class CommonSettingListener implements SettingClickListener
{
  public final Activity_CommonSetting activity;
  
  public CommonSettingListener(Activity_CommonSetting activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onSettingClick(int action)
  {
    int button = StringUtils.toZeroBased(action);
    // Only indices 0 and 1 act; every other index returns without any effect.
    if (button != 0)
    {
      if (button != 1) {
        return;
      }
      EventBus.post(6, null);
    }
    else
    {
      Intent homeIntent = new Intent("android.intent.action.MAIN");
      // The MAIN action with the HOME category resolves to the device's launcher, so this app
      // moves to the background rather than closing.
      homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      homeIntent.addCategory("android.intent.category.HOME");
      activity.startActivity(homeIntent);
    }
  }
  
  /**
   * Switches the temperature unit. Ordinal 0 sets Celsius and 1 sets Fahrenheit. If the unit is
   * already set, nothing is written, so the preference and label change only on a real switch.
   */
  public void onUnitChosen(int code)
  {
    int unit = StringUtils.toZeroBased(code);
    Activity_CommonSetting activity = this.activity;
    // A code that maps to neither 0 nor 1 falls through both branches and changes nothing.
    if (unit != 0)
    {
      if (unit == 1)
      {
        if (!AppSettings2.useCelsius) {
          return;
        }
        // The in-memory flag changes before apply(), so code reading AppSettings2 sees the new
        // unit at once, while the preference write finishes asynchronously.
        AppSettings2.useCelsius = false;
        SharedPreferences.Editor editor = PreferenceStore.temperaturePrefs.edit();
        editor.putBoolean("CorF", false);
        editor.apply();
        int fahrenheitUnit = 2131886686;
        android.widget.TextView tempView = activity.temperatureUnitView;
        // setText(int) treats the value as a string resource id, not as literal text.
        tempView.setText(fahrenheitUnit);
      }
    }
    else
    {
      if (AppSettings2.useCelsius) {
        return;
      }
      AppSettings2.useCelsius = true;
      SharedPreferences.Editor editor = PreferenceStore.temperaturePrefs.edit();
      editor.putBoolean("CorF", true);
      editor.apply();
      int celsiusUnit = 2131886685;
      android.widget.TextView tempView = activity.temperatureUnitView;
      tempView.setText(celsiusUnit);
    }
  }
}
