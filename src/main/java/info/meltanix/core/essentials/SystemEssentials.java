/*
 * Sends exceptions to one shared java.util.logging logger named info.meltanix, with the
 * throwable's message as the record text and the throwable attached for its stack trace.
 */
package info.meltanix.core.essentials;

import java.util.logging.Level;

/**
 * Platform independent system helpers.
 */
public final class SystemEssentials {

    private SystemEssentials() {
    }

    public static final class Logger {

        private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger("info.meltanix");

        private Logger() {
        }

        public static void log(Level level, Throwable t) {
            // String.valueOf turns a null message into the text "null", so a throwable without a
            // message is still logged with its stack trace.
            LOGGER.log(level, String.valueOf(t.getMessage()), t);
        }
    }
}
