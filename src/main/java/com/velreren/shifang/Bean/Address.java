/*
 * Holds one saved address and round-trips it through JSON. toString writes every field with Gson,
 * and the String constructor reads such JSON back into a new object.
 */
package com.velreren.shifang.Bean;

import com.google.gson.Gson;

/**
 * Des:地址实体类(type 0提货地址,1进仓地址; main 1默认)
 */
public class Address {
    private String id;
    private int main;
    private String name;
    private String address;
    private String tel;
    private String origin;
    private int type;

    public Address() {
    }

    //由toString()的结果还原
    public Address(String json) {
        // Gson builds a separate instance, so each field is copied over by hand. A string that is
        // not valid JSON for this class makes fromJson throw JsonSyntaxException.
        Address a = new Gson().fromJson(json, Address.class);
        id = a.id;
        main = a.main;
        name = a.name;
        address = a.address;
        tel = a.tel;
        origin = a.origin;
        type = a.type;
    }

    @Override
    public String toString() {
        // Fields are written under their own names, so renaming a field breaks reading of strings
        // saved before. Gson leaves null String fields out of the output, and they come back as
        // null.
        return new Gson().toJson(this);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMain() {
        return main;
    }

    public void setMain(int main) {
        this.main = main;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
