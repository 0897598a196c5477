/* Stand-in for the Alipay SDK's PayTask: the SDK is not served by any reachable registry and Alipay itself is not rebuilt, so no payment can be made; every order is answered as not paid. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Alipay's status for a payment the user did not complete (cancelled). */
    private static final String STATUS_NOT_PAID = "6001";

    public PayTask(Activity activity) {
    }

    /** Answers in Alipay's result format that the order was not paid. */
    public String pay(String orderInfo, boolean showLoading) {
        // orderInfo and showLoading are ignored here.
        return "resultStatus={" + STATUS_NOT_PAID + "};memo={支付宝不可用，订单未支付};result={}";
    }
}
