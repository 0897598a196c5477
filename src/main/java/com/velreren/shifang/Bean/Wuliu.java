/*
 * Read-only tracking record holding number, tid, volume, weight, num and realmoney as strings,
 * plus a list of Wlsta steps.
 */
package com.velreren.shifang.Bean;

import java.util.List;

/**
 * Des:物流实体类
 */
public class Wuliu {
    private String number;
    /**
     * tid and num are strings here, though Order keeps them as ints.
     */
    private String tid;
    private String volume;
    private String weight;
    private String num;
    private String realmoney;
    /**
     * getWlsta returns this list itself, not a copy, and it stays null if the record carried none.
     */
    private List<Wlsta> wlsta;

    public String getNumber() {
        return number;
    }

    public String getTid() {
        return tid;
    }

    public String getVolume() {
        return volume;
    }

    public String getWeight() {
        return weight;
    }

    public String getNum() {
        return num;
    }

    public String getRealmoney() {
        return realmoney;
    }

    public List<Wlsta> getWlsta() {
        return wlsta;
    }
}
