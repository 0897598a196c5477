/*
 * Plain holder for share content: a text and a URL, each read and written through its own getter
 * and setter.
 */
package com.velreren.shifang.Bean;

/**
 * Des:分享实体类
 */
public class Share {
    private String share_txt;
    private String share_url;

    public String getShare_txt() {
        return share_txt;
    }

    public void setShare_txt(String share_txt) {
        this.share_txt = share_txt;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }
}
