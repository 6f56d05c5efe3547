package info.meltanix.core.essentials;

/**
 * Language constants.
 */
public final class LanguageEssentials {

    private LanguageEssentials() {
    }

    /**
     * Holds constants only; the private constructor keeps it from being created.
     */
    public static final class Logic {

        // the OR token of a query; not a regex metacharacter, since queries are split on it
        public static final String OR = "\u2228";

        private Logic() {
        }
    }
}
