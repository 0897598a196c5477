/*
 * Carries one order's full record: cargo size and count, two name and tel pairs, two address ids
 * with their texts, the thday and thtime2 values, mode, notes and a set of money and payment
 * fields. Setters exist only for id, tid, company, volume, weight, num, mark, the contacts, the
 * two address ids, thday, thtime2, mode, jcnumber, info and score. number, time, both address
 * texts and every money and payment field have getters only, so code here can read them but never
 * change them.
 */
package com.velreren.shifang.Bean;

/**
 * Des:订单实体类
 */
public class Order {
    private String id;
    private String number;
    private String time;
    /**
     * An int field that is never set stays 0, and that cannot be told apart from a real 0.
     */
    private int tid;
    private String company;
    /**
     * volume and weight are strings, so any size or weight arithmetic needs parsing first.
     */
    private String volume;
    private String weight;
    /**
     * num is an int here, while Wuliu keeps its num as a String.
     */
    private int num;
    private int mark;
    private String man;
    private String tel;
    private String man2;
    private String tel2;
    /**
     * Both address ids are ints, but Address.id is a String, so matching an order to a saved
     * Address needs a conversion.
     */
    private int thaddressid;
    private int jcaddressid;
    /**
     * These texts have no setters, so changing thaddressid or jcaddressid leaves them holding
     * whatever text the record already had.
     */
    private String thaddresstxt;
    private String jcaddresstxt;
    private String thday;
    /**
     * thtime2 is an int, unlike thday, which is a String.
     */
    private int thtime2;
    private int mode;
    private String jcnumber;
    private String info;
    /**
     * Every money figure is a String, not a number. Sums or comparisons need parsing first, and
     * the caller must handle a null or empty value.
     */
    private String moneymin;
    private String moneybz;
    private String money_fh;
    private String money_yc;
    private String money_jm;
    private String money_jc;
    private String realmoney;
    private String money;
    /**
     * ifpay and paytype are strings, not booleans or enums, so callers compare them as text.
     */
    private String ifpay;
    private String paytype;
    /**
     * score is the only rating-like field with a setter, and it is also kept as a String.
     */
    private String score;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public String getTime() {
        return time;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public String getMan() {
        return man;
    }

    public void setMan(String man) {
        this.man = man;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getMan2() {
        return man2;
    }

    public void setMan2(String man2) {
        this.man2 = man2;
    }

    public String getTel2() {
        return tel2;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public int getThaddressid() {
        return thaddressid;
    }

    public void setThaddressid(int thaddressid) {
        this.thaddressid = thaddressid;
    }

    public int getJcaddressid() {
        return jcaddressid;
    }

    public void setJcaddressid(int jcaddressid) {
        this.jcaddressid = jcaddressid;
    }

    public String getThaddresstxt() {
        return thaddresstxt;
    }

    public String getJcaddresstxt() {
        return jcaddresstxt;
    }

    public String getThday() {
        return thday;
    }

    public void setThday(String thday) {
        this.thday = thday;
    }

    public int getThtime2() {
        return thtime2;
    }

    public void setThtime2(int thtime2) {
        this.thtime2 = thtime2;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getJcnumber() {
        return jcnumber;
    }

    public void setJcnumber(String jcnumber) {
        this.jcnumber = jcnumber;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getMoneymin() {
        return moneymin;
    }

    public String getMoneybz() {
        return moneybz;
    }

    public String getMoney_fh() {
        return money_fh;
    }

    public String getMoney_yc() {
        return money_yc;
    }

    public String getMoney_jm() {
        return money_jm;
    }

    public String getMoney_jc() {
        return money_jc;
    }

    public String getRealmoney() {
        return realmoney;
    }

    public String getMoney() {
        return money;
    }

    public String getIfpay() {
        return ifpay;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
