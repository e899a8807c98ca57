/*
 * Static helpers that move locale lists between Configuration objects, the process-wide default
 * and LocaleListCompat, converting through language-tag strings.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.LocaleList;

public abstract class LocaleUtils {
	public static void copyLocales(final Configuration configToOverride, final Configuration currentConfiguration, final Configuration resultConfiguration) {
		final LocaleList overrideLocales = configToOverride.getLocales();
        final LocaleList currentLocales = currentConfiguration.getLocales();
        // The result gets the current locales and the legacy locale field only when the override's
        // locales differ; equal lists leave the result untouched.
        if (!overrideLocales.equals(currentLocales)) {
            resultConfiguration.setLocales(currentLocales);
            resultConfiguration.locale = currentConfiguration.locale;
        }
	}

	public static LocaleListCompat toLocaleCompat(final Configuration config) {
		final String localeTags = config.getLocales().toLanguageTags();
        return LocaleListCompat.forLanguageTags(localeTags);
	}

	public static void setDefaultLocales(final LocaleListCompat locales) {
		// The wrapped list is turned into a tag string and parsed back, so the compat list becomes
		// a platform LocaleList that can be set as the default.
		final String localeTags = locales.impl.list.toLanguageTags();
        LocaleList.setDefault(LocaleList.forLanguageTags(localeTags));
	}


	public static void applyLocales(final Configuration config, final LocaleListCompat locales) {
		// Uses the same tag round trip as setDefaultLocales, but writes to one Configuration
		// instead of the process default.
		final String localeTags = locales.impl.list.toLanguageTags();
        config.setLocales(LocaleList.forLanguageTags(localeTags));
	}
}
