/*
 * Read-only message entry holding an id, a title and a time, all kept as strings.
 */
package com.velreren.shifang.Bean;

/**
 * Des:消息实体类
 */
public class Message {
    private String id;
    private String title;
    private String time;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }
}
