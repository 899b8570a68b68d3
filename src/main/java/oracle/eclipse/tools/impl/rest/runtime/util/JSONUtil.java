package oracle.eclipse.tools.impl.rest.runtime.util;

import com.google.gson.Gson;

public final class JSONUtil {

    /**
     * One Gson instance serves every call; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    private JSONUtil() {
    }

    /**
     * Reads a JSON text into an instance of the given type.
     */
    public static <T> T deserialize(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
