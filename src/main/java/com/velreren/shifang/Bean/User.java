/*
 * Read-only account snapshot. id, tel, nick, avatar, money, credit, creditname and bank are all
 * strings with only getters. Values that look numeric, such as money or credit, must be parsed
 * before any arithmetic, and a field the source did not fill stays null.
 */
package com.velreren.shifang.Bean;

/**
 * Des:用户实体类
 */
public class User {
    private String id;
    private String tel;
    private String nick;
    private String avatar;
    private String money;
    private String credit;
    private String creditname;
    private String bank;

    public String getId() {
        return id;
    }

    public String getTel() {
        return tel;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMoney() {
        return money;
    }

    public String getCredit() {
        return credit;
    }

    public String getCreditname() {
        return creditname;
    }

    public String getBank() {
        return bank;
    }
}
