/*
 * Receives a result code, a message and a typed body.
 */
package com.velreren.shifang.NetWorkUtils;

public interface NetResponseListener<T> {

    void onResponse(int code,String result,T body);

}
