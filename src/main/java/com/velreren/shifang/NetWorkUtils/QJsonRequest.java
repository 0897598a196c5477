/*
 * Volley request that receives the raw response as text and turns it into an HttpResult of the
 * caller's type. It then reports it through a single NetResponseListener call.
 * parseNetworkResponse decodes the bytes with the charset from the response headers.
 * deliverResponse then parses the JSON with Gson using the TypeToken. Code 1 passes the body; any
 * other code passes null. If typed parsing throws, the text is parsed again as FailResult to keep
 * only code and result. An empty response, a failed fallback or any network error becomes code -1
 * with the fixed FAIL_TIPS message. Callers should therefore treat -1 as a local failure, not a
 * server answer.
 */
package com.velreren.shifang.NetWorkUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velreren.shifang.Utils.QLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class QJsonRequest<T> extends Request<String> {

    private final String FAIL_TIPS = "数据加载失败,请稍后再试!";
    /**
     * 用来指定返回值解析对应的model
     */
    private TypeToken<HttpResult<T>> mToken;

    /**
     * Starts empty so GET requests fall through to the base class parameters in getParams; the
     * POST constructor replaces it with the caller's map.
     */
    private Map<String, String> mParams = new HashMap<>();

    private NetResponseListener<T> mResponseListener;

    /**
     * 提供给不需要请求参数的一般的Get请求
     */
    public QJsonRequest(String url, TypeToken<HttpResult<T>> token,
                        NetResponseListener<T> listener) {
        super(Method.GET, url, null);
        mToken = token;
        mResponseListener = listener;
    }

    /**
     * 提供给有请求参数的Post请求
     */
    public QJsonRequest(String url, Map<String, String> params,
                        TypeToken<HttpResult<T>> token, NetResponseListener<T> listener) {
        super(Method.POST, url, null);
        mParams = params;
        mToken = token;
        mResponseListener = listener;
    }

    /**
     * 自定义请求参数
     *
     * 有参数，符合条件则添加基础参数，中途将基础参数添加到自定义参数 没有参数直接使用基础参数，也就是父类的参数
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Base parameters are merged into the caller's own map, which changes it, and only when
        // the base class supplies any.
        if (mParams != null && mParams.size() > 0) {
            if (super.getParams() != null && super.getParams().size() > 0) {
                // 添加默认的请求参数。
                mParams.putAll(super.getParams());
            }
            return mParams;
        } else {
            return super.getParams();
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result;
        try {
            // Decoding fails only for an unsupported charset name, which becomes a ParseError
            // routed to deliverError.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(jsonString,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(String response) {
        QLog.Log_I(response);
        try {
            if (response == null || response.length() == 0) {
                if (mResponseListener != null) {
                    mResponseListener.onResponse(-1, FAIL_TIPS, null);
                }
                return;
            }
            try {
                HttpResult<T> httpResult = new Gson().fromJson(response, mToken.getType());
                if (mResponseListener != null) {
                    // Only code 1 hands over the body; other codes still pass the server's result
                    // text so the page can show it.
                    if (httpResult.getCode() == 1) {
                        mResponseListener.onResponse(httpResult.getCode(), httpResult.getResult(),
                                httpResult.getBody());
                    } else {
                        mResponseListener.onResponse(httpResult.getCode(), httpResult.getResult(),
                                null);
                    }
                }
            } catch (Exception e2) {
                // Parses only the code and result keys, so a body whose shape does not match the
                // TypeToken still yields the server's code and message.
                FailResult failResult = new Gson().fromJson(response, FailResult.class);
                if (mResponseListener != null) {
                    mResponseListener.onResponse(failResult.code, failResult.result, null);
                }
            }
        } catch (Exception e) {
            if (mResponseListener != null) {
                mResponseListener.onResponse(-1, FAIL_TIPS, null);
            }
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Every VolleyError, including timeouts and HTTP errors, is reported as -1 with FAIL_TIPS.
        // Volley's own error path runs only when no listener was given.
        if (mResponseListener != null) {
            mResponseListener.onResponse(-1, FAIL_TIPS, null);
        } else {
            super.deliverError(error);
        }
    }

    // 请求失败时的返回结构
    private class FailResult {
        /**
         * Filled by Gson from the JSON keys "code" and "result" by field name.
         */
        public int code;
        public String result;
    }
}
