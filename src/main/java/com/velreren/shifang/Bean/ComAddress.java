/*
 * Read-only frequent-address entry whose address and type match the two columns of the
 * commonaddress table.
 */
package com.velreren.shifang.Bean;

/**
 * Des:常用地址实体类
 */
public class ComAddress {
    private String address;
    private int type;

    public String getAddress() {
        return address;
    }

    public int getType() {
        return type;
    }
}
