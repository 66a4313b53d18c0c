/*
 * Wraps the map an auth call returns: resultStatus is copied as it is, and result_code is cut out
 * of the result string of &-joined key=value pairs.
 */
package com.lanrodex.sdklib.pay;

import java.util.Map;

/**
 * The result map of an Alipay auth call; result_code is read out of its "key=value&..." result.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map, or a map without a result entry, leaves the fields that were not reached
        // null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                // If several pairs start with result_code=, the last one is kept.
                resultCode = pair.substring("result_code=".length());
                if (removeBrackets) {
                    // Strips leading { or " characters and trailing } or " characters, so {"200"}
                    // becomes 200.
                    resultCode = resultCode.replaceAll("^[{\"]+|[}\"]+$", "");
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
