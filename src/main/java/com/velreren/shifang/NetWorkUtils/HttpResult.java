/*
 * Generic response wrapper. Gson fills body as T only when given the full parameterized type, for
 * example through a TypeToken.
 */
package com.velreren.shifang.NetWorkUtils;

/**
 * Des:接口返回结构 {"code":..,"result":"..","body":..}
 */
public class HttpResult<T> {
    private int code;
    private String result;
    private T body;

    public int getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }

    public T getBody() {
        return body;
    }
}
