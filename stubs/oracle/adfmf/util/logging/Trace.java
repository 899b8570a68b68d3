// Stand-in for the mobile framework's tracing: writes to the given Logger.
package oracle.adfmf.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Trace {

    public static void log(Logger logger, Level level, Class<?> source, String method, String message) {
        log(logger, level, source, method, message, null);
    }

    public static void log(Logger logger, Level level, Class<?> source, String method, String message, Object[] params) {
        logger.logp(level, source.getName(), method, message, params);
    }

    /**
     * Logs bundle name and key as text, not the bundle's message.
     */
    public static void log(Logger logger, Level level, Class<?> source, String method, String bundleName, String key,
            Object[] params) {
        log(logger, level, source, method, bundleName + " " + key, params);
    }
}
