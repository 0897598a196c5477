/*
 * Builds URLs for the service endpoint and queues QJsonRequest objects on the application's Volley
 * queue, tagged by method name. The short Post reads "c" and "a" from the params into the query
 * string (a missing key appends "null"). It also adds the stored session to the same map, so the
 * caller's map is changed. The short Get appends a ready-made query, e.g. "c=user&a=info" gives
 * SERVICE_URL?c=user&a=info, and passes empty params so no second "?" is added. Queuing a request
 * first cancels pending requests with the same tag, so a newer call under one method name replaces
 * an older one still in flight.
 */
package com.velreren.shifang.NetWorkUtils;

import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Application.QApplication;
import com.velreren.shifang.Constant.QConstant;
import com.velreren.shifang.Utils.QLog;
import com.velreren.shifang.Utils.SPManager;

import java.util.Map;

public class NetWorkUtils {

    // 默认的tag标记
    private static final String TAG_DEFAULT = "http_request";


    public static <T> void Post(String methodName, Map<String, String> parms, TypeToken<HttpResult<T>> token,
                                NetResponseListener<T> listener) {
        String FinalUrl = QConstant.SERVICE_URL;
        FinalUrl += "?c=" + parms.get("c") + "&a=" + parms.get("a");
        QLog.Log_I(FinalUrl);
        parms.put("session", SPManager.getSession());
        QLog.Log_I(parms.toString());
        Post(FinalUrl, methodName, parms, token, listener);
    }


    // 自定义url
    public static <T> void Post(String url, String methodName,
                                Map<String, String> params, TypeToken<HttpResult<T>> token,
                                NetResponseListener<T> listener) {
        QJsonRequest<T> request = new QJsonRequest<>(url, params, token, listener);
        startRequest(request, methodName);
    }


    public static <T> void Get(String methodName, String parms, TypeToken<HttpResult<T>> token,
                               NetResponseListener<T> listener) {
        String FinalUrl = QConstant.SERVICE_URL + "?";
        FinalUrl += parms;
        Get(FinalUrl, methodName, "", token, listener);
    }


    public static <T> void Get(String url, String methodName,
                               String params, TypeToken<HttpResult<T>> token,
                               NetResponseListener<T> listener) {
        url += TextUtils.isEmpty(params) ? "" : "?" + params;
        QJsonRequest<T> request = new QJsonRequest<>(url, token, listener);
        startRequest(request, methodName);
    }


    // 指定tag
    public static <T> void startRequest(Request<T> request, String methodName) {
        // An empty or null method name falls back to TAG_DEFAULT, so all untagged requests share
        // one tag and cancel each other.
        request.setTag(TextUtils.isEmpty(methodName) ? TAG_DEFAULT : methodName);
        cancelPendingRequests(request.getTag());
        QApplication.getInstance().getRequestQueue().add(request);
    }

    // 默认的tag
    public static <T> void startRequest(Request<T> request) {
        startRequest(request, TAG_DEFAULT);
    }

    // 根据tag,取消请求
    public static void cancelPendingRequests(Object tag) {
        QApplication.getInstance().getRequestQueue().cancelAll(tag);
    }

    // 取消全部请求
    public static void cancelPendingRequests() {
        QApplication.getInstance().getRequestQueue().cancelAll(TAG_DEFAULT);
    }

}
