// Stand-in for JsonUtil of the maker's utility library, which is not to be had here: written from
// its callers in gatewayWeb, with only the members they call, handing the work on to Gson.
package live.thearchy.stone.commmon.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Throws com.google.gson.JsonSyntaxException for text that is not valid JSON of that type.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static Map<String, Object> json2Map(String json) {
        return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
    }
}
