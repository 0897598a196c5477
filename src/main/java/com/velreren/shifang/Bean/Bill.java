/*
 * Read-only bill entry. type is an int code, while money, description and time stay strings, and
 * no setter exists to change them.
 */
package com.velreren.shifang.Bean;

/**
 * Des:账单实体类
 */
public class Bill {
    private int type;
    private String money;
    private String disc;
    private String time;

    public int getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }

    public String getDisc() {
        return disc;
    }

    public String getTime() {
        return time;
    }
}
