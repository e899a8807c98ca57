/*
 * Static helper returning ICU decimal format symbols for a given locale.
 */
package unnamed;

import android.icu.text.DecimalFormatSymbols;

import java.util.Locale;

public abstract class FormatSymbols {
    public static DecimalFormatSymbols symbolsFor(Locale locale) {
        return DecimalFormatSymbols.getInstance(locale);
    }
}
