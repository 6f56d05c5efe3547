package info.meltanix.core.essentials;

import java.util.Locale;

/**
 * Locale constants.
 */
public final class LocaleEssentials {

    // the device's language code, e.g. "en" or "tr"
    public static final String LANGUAGE_DEFAULT = Locale.getDefault().getLanguage();

    private LocaleEssentials() {
    }
}
