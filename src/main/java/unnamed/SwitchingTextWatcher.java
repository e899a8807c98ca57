/*
 * Serves several screens with one TextWatcher, the constructor's mode choosing both the screen
 * type the target is cast to and what happens on each edit. After a change, mode 1 stores the
 * trimmed text as a graph search query, toggles its label and reapplies the filter. During a
 * change, modes 0 and 4 filter a device or sensor list and show the search button for any
 * non-empty text. Modes 2 and 3 enable the confirm button only for text that parses as a float.
 * beforeTextChanged and every unlisted mode do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import cn.dalbenor.tsensor.activity.Activity_DeletedDevices;
import cn.dalbenor.tsensor.activity.Activity_GraphOption;
import cn.dalbenor.tsensor.activity.Activity_SetAlarmValue;
import cn.dalbenor.tsensor.activity.Activity_SetCorrectionValue;

public final class SwitchingTextWatcher implements TextWatcher {
    private final void skipEditableFive(Editable editable) {
    }

    private final void skipEditableFour(Editable editable) {
    }

    private final void skipEditableOne(Editable editable) {
    }

    private final void skipEditableThree(Editable editable) {
    }

    private final void skipEditableTwo(Editable editable) {
    }

    private final void skipTextFive(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void skipTextFour(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void skipTextOne(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void skipTextSeven(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void skipTextSix(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void skipTextThree(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void skipTextTwo(int i, int i2, int i3, CharSequence charSequence) {
    }
    /**
     * A target that is not the screen type its mode expects throws ClassCastException on the first
     * edit.
     */
    public final int mode;
    public final Object target;

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public SwitchingTextWatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.mode) {
            case 0:
                return;
            case 1:
                Activity_GraphOption graphOption = (Activity_GraphOption) this.target;
                String query = editable.toString().trim();
                graphOption.searchText = query;
                View view = graphOption.searchLabel;
                if (view != null) {
                    // Visibility follows the trimmed text, so whitespace-only input hides the
                    // label.
                    view.setVisibility((query == null || query.isEmpty()) ? View.GONE : View.VISIBLE);
                }
                graphOption.applyFilter();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        int buttonVisibility;
        int mode = this.mode;
        int visibility = View.GONE;
        Object screen = this.target;
        switch (mode) {
            case 0:
                // Unlike mode 4, the raw untrimmed text becomes the filter, spaces included; the
                // adapter gets its filter and refresh before the notify.
                String query = charSequence.toString();
                DeletedDeviceListAdapter listAdapter = ((Activity_DeletedDevices) screen).deletedAdapter;
                listAdapter.filter = query;
                listAdapter.refresh();
                ((Activity_DeletedDevices) screen).deletedAdapter.notifyDataSetChanged();
                // Based on the raw length, so a single space shows the button.
                if (charSequence.length() > 0) {
                    buttonVisibility = View.VISIBLE;
                } else {
                    buttonVisibility = View.GONE;
                }
                ((Activity_DeletedDevices) screen).searchButton.setVisibility(buttonVisibility);
                return;
            case 1:
                return;
            case 2: {
                Activity_SetAlarmValue alarmActivity = (Activity_SetAlarmValue) screen;
                // The button is enabled first, then either check may disable it. " 12.5 " trims to
                // "12.5" and stays enabled, while "abc" fails parseFloat and disables it.
                // parseFloat also accepts forms such as "1e3" and "NaN".
                alarmActivity.confirmButton.setEnabled(true);
                String value = charSequence.toString().trim();
                if (value.equals("")) {
                    alarmActivity.confirmButton.setEnabled(false);
                }
                try {
                    Float.parseFloat(value);
                } catch (Exception e) {
                    alarmActivity.confirmButton.setEnabled(false);
                }
                return;
            }
            case 3: {
                Activity_SetCorrectionValue correctionActivity = (Activity_SetCorrectionValue) screen;
                String value = charSequence.toString().trim();
                float parsed;
                try {
                    // Unparsable text, including empty text, disables the button and returns
                    // before any range check.
                    parsed = Float.parseFloat(value);
                } catch (Exception e) {
                    correctionActivity.confirmButton.setEnabled(false);
                    return;
                }
                // Enabled only when the value differs from currentValue. The range checks below
                // can only disable it, so 150 with ordinal 1 ends disabled.
                correctionActivity.confirmButton.setEnabled(!value.equals("") && parsed != correctionActivity.currentValue);
                // The allowed range depends on the selected value type.
                int ordinal = correctionActivity.correctionType.ordinal();
                // Bounds are inclusive: ordinal 1 allows -100 to 100, ordinal 2 allows -300 to
                // 300, ordinal 3 allows -200 to 500, and ordinals above 3 have no range check.
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            if (ordinal == 3 && (parsed > 500.0F || parsed < -200.0F)) {
                                correctionActivity.confirmButton.setEnabled(false);
                            }
                        } else if (parsed > 300.0F || parsed < -300.0F) {
                            correctionActivity.confirmButton.setEnabled(false);
                        }
                    } else if (parsed > 100.0F || parsed < -100.0F) {
                        correctionActivity.confirmButton.setEnabled(false);
                    }
                } else {
                    // Ordinal 0 allows ±15 in Celsius; otherwise ±27, the same difference in
                    // Fahrenheit.
                    float max = AppSettings2.useCelsius ? 15.0F : BeaconUtils.roundToTwoDecimals(27.0F);
                    // The unit setting is read on every edit, so a change takes effect at the next
                    // keystroke.
                    float min = AppSettings2.useCelsius ? -15.0F : BeaconUtils.roundToTwoDecimals(-27.0F);
                    if (parsed > max || parsed < min) {
                        correctionActivity.confirmButton.setEnabled(false);
                    }
                }
                return;
            }
            case 4:
                SearchScreen searchScreen = (SearchScreen) screen;
                String searchQuery = charSequence.toString();
                // Input that is blank after trimming clears the filter to null; otherwise the
                // untrimmed text is stored and the filter is reapplied.
                if (searchQuery != null && !searchQuery.trim().isEmpty()) {
                    SensorListAdapter searchAdapter = searchScreen.adapter;
                    searchAdapter.filter = searchQuery;
                    searchAdapter.applyFilter();
                } else {
                    SensorListAdapter searchAdapter = searchScreen.adapter;
                    searchAdapter.filter = null;
                    searchAdapter.applyFilter();
                }
                searchScreen.adapter.notifyDataSetChanged();
                // The button follows the raw length, so spaces show it even though the filter was
                // cleared.
                if (charSequence.length() > 0) {
                    visibility = View.VISIBLE;
                }
                searchScreen.searchButton.setVisibility(visibility);
                return;
        }
    }
}
