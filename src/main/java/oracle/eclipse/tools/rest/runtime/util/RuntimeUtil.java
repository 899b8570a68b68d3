package oracle.eclipse.tools.rest.runtime.util;

public final class RuntimeUtil {

    private RuntimeUtil() {
    }

    /**
     * Runs the runnable; any exception it throws is dropped.
     */
    public static void executeAndIgnoreException(Runnable runnable) {
        try {
            // Only Exception is caught; an Error still propagates.
            runnable.run();
        } catch (Exception e) {
            // ignored by contract
        }
    }
}
