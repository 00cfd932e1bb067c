/*
 * Splits the payment SDK's result text on semicolons and keeps the braced values of resultStatus,
 * result and memo. Any part that is missing stays null.
 */
package obbetix.util;

import android.text.TextUtils;

/**
 * 支付宝支付结果: parses the SDK's "resultStatus={9000};memo={…};result={…}" text.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        // Null or empty input leaves all three fields null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            // resultStatus has to be tested before result, because every resultStatus part also
            // starts with "result" and would otherwise be stored as result.
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = getValue(resultParam, "result");
            } else if (resultParam.startsWith("memo")) {
                memo = getValue(resultParam, "memo");
            }
        }
    }

    /**
     * The text between the braces of key={...}.
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        // lastIndexOf keeps any braces inside the value, so result={a{b}} yields a{b}. A part with
        // no closing brace after the prefix gives null.
        int end = content.lastIndexOf("}");
        if (!content.startsWith(prefix) || end < prefix.length()) {
            return null;
        }
        // For "memo={ok}" the prefix "memo={" is 6 chars and end is 8, so the value is "ok".
        return content.substring(prefix.length(), end);
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * "9000" paid, "8000" being confirmed, anything else failed.
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
