// Stand-in for ValueUtils of the maker's utility library, which is not to be had here: written from
// its callers in gatewayWeb, with only the members they call.
package live.thearchy.stone.commmon.util;

public class ValueUtils {

    /**
     * True for null and for an empty string, such as the empty serializedData of a request.
     */
    public static boolean isNull(Object value) {
        return value == null || "".equals(value);
    }

    public static long isLongNull(Long value, long defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static String isStringNull(String value) {
        return value == null ? "" : value;
    }
}
