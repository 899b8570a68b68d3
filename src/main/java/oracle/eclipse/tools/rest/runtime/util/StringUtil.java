/*
 * Null-safe test: true only for a string with at least one character.
 */
package oracle.eclipse.tools.rest.runtime.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
