/*
 * Splits the raw result on semicolons and keeps the text between "resultStatus={" and that
 * fragment's last "}". For resultStatus={9000};memo={} the status is 9000. It stays null when the
 * input is null or has no such field.
 */
package com.velreren.shifang.Utils.Pay;

/**
 * Des:支付宝支付结果,格式 resultStatus={9000};memo={...};result={...}
 */
public class AliPayResult {
    private String resultStatus;

    public AliPayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String field : rawResult.split(";")) {
            int start = field.indexOf("={");
            int end = field.lastIndexOf("}");
            // Skips any fragment with no "={", or whose last "}" comes before it.
            if (start < 0 || end < start) {
                continue;
            }
            String key = field.substring(0, start).trim();
            if (key.equals("resultStatus")) {
                resultStatus = field.substring(start + 2, end);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
