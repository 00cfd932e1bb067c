package org.altavo.android.util;

/**
 * 原始JSON字符串中可能含有BOM(byte-order mark)前缀，错误地含有\ufeff，导致JSON解析错误，因此需要处理为标准JSON字符串后再进行JSON解析
 * 
 */
public class JSONUtils {

    private JSONUtils() {

    };

    /**
     * Strips one leading U+FEFF. null and other strings come back unchanged.
     */
    public static String checkBOM(String json) {
        if (json != null && json.startsWith("\ufeff")) {
            return json.substring(1);
        }
        return json;
    }
}
