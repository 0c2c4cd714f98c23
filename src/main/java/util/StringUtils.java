package util;

import java.util.Map;

public final class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * The map's value for key; defaultValue when the map is null or lacks the key.
     */
    public static String getValue(Map<String, String> map, String key, String defaultValue) {
        return map == null || !map.containsKey(key) ? defaultValue : map.get(key);
    }
}
