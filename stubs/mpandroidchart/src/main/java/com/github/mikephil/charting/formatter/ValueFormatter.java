// Stand-in for the chart library (MPAndroidChart is not served here), written from its callers
// in the app: it has only the members they use.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Turns values into label text. A subclass overrides getFormattedValue, or getAxisLabel to treat
 * axis labels differently from other text.
 */
public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    /**
     * The text of an axis label. By default it is the formatted value.
     */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
