/*
 * Holds the strings sta and time, each read through its own getter.
 */
package com.velreren.shifang.Bean;

/**
 * Des:物流状态实体类
 */
public class Wlsta {
    private String sta;
    private String time;

    public String getSta() {
        return sta;
    }

    public String getTime() {
        return time;
    }
}
