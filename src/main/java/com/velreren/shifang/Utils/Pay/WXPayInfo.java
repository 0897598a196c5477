/*
 * Read-only holder for WeChat pay fields: appid, partnerid, prepayid, noncestr, timestamp,
 * packagename, sign and extData. All of them are strings with getters only, so this object is
 * never changed after it has been filled.
 */
package com.velreren.shifang.Utils.Pay;

/**
 * Des:微信支付信息实体类
 */
public class WXPayInfo {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    /**
     * timestamp stays a String, so it is passed on as text with no numeric check here.
     */
    private String timestamp;
    private String packagename;
    private String sign;
    private String extData;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackagename() {
        return packagename;
    }

    public String getSign() {
        return sign;
    }

    public String getExtData() {
        return extData;
    }
}
