/*
 * Read-only tel and qrcode holder. Inside this package the bare name System means this class, not
 * java.lang.System.
 */
package com.velreren.shifang.Bean;

/**
 * Des:系统信息实体类(客服电话、二维码)
 */
public class System {
    private String tel;
    private String qrcode;

    public String getTel() {
        return tel;
    }

    public String getQrcode() {
        return qrcode;
    }
}
