/*
 * Mutable share payload holding a title, url, description and int icon. Each field starts null or
 * 0 until its setter runs, so the caller must set every one it needs before passing the object on.
 */
package com.velreren.shifang.Utils.Share;

/**
 * Des:分享内容实体类
 */
public class ShareInfo {
    private String title;
    private String url;
    private String description;
    private int icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
