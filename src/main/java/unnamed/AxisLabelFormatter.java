package unnamed;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Label text of the graph's axes: kind 0 the right axis, 1 the x axis, 2 the left axis. */
public final class AxisLabelFormatter extends ValueFormatter {
    public final int kind;

    public AxisLabelFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public String getFormattedValue(float value) {
        switch (kind) {
            case 1: {
                // x values are indexes into ChartHelper.dates; the chart shows one day, so the time says it all.
                int index = Math.round(value);
                if (index < 0 || index >= ChartHelper.dates.size()) {
                    return "";
                }
                return new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(ChartHelper.dates.get(index));
            }
            default: {
                // Temperatures are stored in °C; the title gives the unit chosen in the settings (true = °C).
                if (AppSettings2.graphType == 1 && !AppSettings2.useCelsius) {
                    value = BeaconUtils.celsiusToFahrenheit(value);
                }
                return String.format(Locale.ENGLISH, "%.1f", value);
            }
        }
    }
}
