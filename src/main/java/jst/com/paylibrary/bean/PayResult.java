/*
 * Pulls resultStatus, result and memo out of the Alipay payV2 result map. Other keys are ignored,
 * and a null map leaves all three fields null.
 */
package jst.com.paylibrary.bean;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝支付结果(PayTask.payV2返回的Map)
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // Keys are matched exactly; a missing key leaves its field null.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    /**
     * 9000成功，6001用户取消，其他为失败
     */
    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        // Missing fields print as null inside the braces.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
