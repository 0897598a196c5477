/*
 * Process-wide singleton around the default SharedPreferences. Each setter writes one key through
 * a single shared Editor and commits it at once. newInstance(context) must run before any other
 * static method, because every method dereferences mSpManager and would throw NullPointerException
 * otherwise. On top of the generic typed accessors, named keys hold the session, profile fields,
 * service phone, code string and order info. saveUser and clearUser write those profile keys as a
 * group.
 */
package com.velreren.shifang.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velreren.shifang.Bean.User;
import com.velreren.shifang.DB.DBManager;

public class SPManager {
    protected static SPManager mSpManager;
    private SharedPreferences prefs;
    /**
     * Created once and reused for every put, so each put plus EditCommit persists immediately.
     */
    private SharedPreferences.Editor edit;

    private SPManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        edit = prefs.edit();
    }

    /**
     * Only the first call builds the instance. Later calls are ignored even with a different
     * context.
     */
    public static void newInstance(Context context) {
        if (mSpManager == null) {
            mSpManager = new SPManager(context);
        }
    }

    public static String getString(String name, String defaultValue) {
        return mSpManager.prefs.getString(name, defaultValue);
    }

    public static void setString(String name, String value) {
        mSpManager.edit.putString(name, value);
        EditCommit();
    }

    public static boolean getBoolean(String name, Boolean defaultValue) {
        return mSpManager.prefs.getBoolean(name, defaultValue);
    }

    public static void setBoolean(String name, Boolean value) {
        mSpManager.edit.putBoolean(name, value);
        EditCommit();
    }

    public static long getLong(String name, long defaultValue) {
        return mSpManager.prefs.getLong(name, defaultValue);
    }

    public static void setLong(String name, long value) {
        mSpManager.edit.putLong(name, value);
        EditCommit();
    }

    private static void EditCommit() {
        // commit writes synchronously on the calling thread before returning.
        mSpManager.edit.commit();
    }

    /**
     * Key names are instance fields, so static methods reach them through mSpManager.
     */
    private final String FIRST_IN_APP = "FIRST_IN_APP";

    public static void setFirstInApp(boolean first) {
        mSpManager.edit.putBoolean(mSpManager.FIRST_IN_APP, first);
        EditCommit();
    }

    /**
     * Returns true until false has been stored, so a fresh install counts as a first run.
     */
    public static boolean getFirstInApp() {
        return mSpManager.prefs.getBoolean(mSpManager.FIRST_IN_APP, true);
    }

    /**
     * Counts as logged in only when both the session and the phone are non-empty. Missing keys
     * return "" and give false.
     */
    public static boolean isLogin() {
        return !(CommonUtils.isEmpty(getSession()))
                && (!CommonUtils.isEmpty(getPhone()));
    }

    /**
     * A null user is ignored. The session is not written here, so isLogin also depends on a
     * separate setSession call. Each setter commits on its own, giving eight separate writes.
     */
    public static void saveUser(User user) {
        if (user != null) {
            setPhone(user.getTel());
            setUsename(user.getNick());
            setHead(user.getAvatar());
            setMoney(user.getMoney());
            setID(user.getId());
            setZfbname(user.getCreditname());
            setZfbzh(user.getCredit());
            setBank(user.getBank());
        }
    }

    /**
     * Overwrites keys with "" rather than removing them, so getters return the same "" as their
     * defaults and isLogin becomes false. The first-run flag, service phone and code string are
     * left untouched.
     */
    public static void clearUser() {
        setSession("");
        setPhone("");
        setUsename("");
        setHead("");
        setMoney("");
        setID("");
        setZfbname("");
        setZfbzh("");
        setBank("");
        setOrderComInfo("");
        DBManager.deleteAddress(0);
        DBManager.deleteAddress(1);
    }

    private final String TAG_SESSION = "TAG_SESSION";

    public static void setSession(String session) {
        mSpManager.edit.putString(mSpManager.TAG_SESSION, session);
        EditCommit();
    }

    public static String getSession() {
        return mSpManager.prefs.getString(mSpManager.TAG_SESSION, "");
    }

    private final String TAG_PHONE = "TAG_PHONE";

    public static void setPhone(String phone) {
        mSpManager.edit.putString(mSpManager.TAG_PHONE, phone);
        EditCommit();
    }

    public static String getPhone() {
        return mSpManager.prefs.getString(mSpManager.TAG_PHONE, "");
    }

    private final String TAG_USERNAME = "TAG_USERNAME";

    public static void setUsename(String usename) {
        mSpManager.edit.putString(mSpManager.TAG_USERNAME, usename);
        EditCommit();
    }

    public static String getUsename() {
        return mSpManager.prefs.getString(mSpManager.TAG_USERNAME, "");
    }

    private final String TAG_HEAD = "TAG_HEAD";

    public static void setHead(String head) {
        mSpManager.edit.putString(mSpManager.TAG_HEAD, head);
        EditCommit();
    }

    public static String getHead() {
        return mSpManager.prefs.getString(mSpManager.TAG_HEAD, "");
    }

    /**
     * TAG_MONEY is read by setMoney and getMoney further down.
     */
    private final String TAG_MONEY = "TAG_MONEY";
    private final String TAG_ID = "TAG_ID";

    public static void setID(String id) {
        mSpManager.edit.putString(mSpManager.TAG_ID, id);
        EditCommit();
    }

    public static String getID() {
        return mSpManager.prefs.getString(mSpManager.TAG_ID, "");
    }

    private final String TAG_ZFBNAME = "TAG_ZFBNAME";

    public static void setZfbname(String zfbname) {
        mSpManager.edit.putString(mSpManager.TAG_ZFBNAME, zfbname);
        EditCommit();
    }

    public static String getZfbname() {
        return mSpManager.prefs.getString(mSpManager.TAG_ZFBNAME, "");
    }

    private final String TAG_ZFBZH = "TAG_ZFBZH";

    public static void setZfbzh(String zfbzh) {
        mSpManager.edit.putString(mSpManager.TAG_ZFBZH, zfbzh);
        EditCommit();
    }

    public static String getZfbzh() {
        return mSpManager.prefs.getString(mSpManager.TAG_ZFBZH, "");
    }

    private final String TAG_BANK = "TAG_BANK";

    public static void setBank(String bank) {
        mSpManager.edit.putString(mSpManager.TAG_BANK, bank);
        EditCommit();
    }

    public static String getBank() {
        return mSpManager.prefs.getString(mSpManager.TAG_BANK, "");
    }

    public static void setMoney(String money) {
        mSpManager.edit.putString(mSpManager.TAG_MONEY, money);
        EditCommit();
    }

    public static String getMoney() {
        return mSpManager.prefs.getString(mSpManager.TAG_MONEY, "");
    }

    private final String TAG_KF_TEL = "TAG_KF_TEL";

    public static void setKfTel(String kftel) {
        mSpManager.edit.putString(mSpManager.TAG_KF_TEL, kftel);
        EditCommit();
    }

    public static String getKfTel() {
        return mSpManager.prefs.getString(mSpManager.TAG_KF_TEL, "");
    }

    private final String TAG_ER_CODE = "TAG_ER_CODE";

    public static void setErCode(String ercode) {
        mSpManager.edit.putString(mSpManager.TAG_ER_CODE, ercode);
        EditCommit();
    }

    public static String getErCode() {
        return mSpManager.prefs.getString(mSpManager.TAG_ER_CODE, "");
    }

    private final String TAG_ORDER_COM_INFO = "TAG_ORDER_COM_INFO";

    public static void setOrderComInfo(String info) {
        mSpManager.edit.putString(mSpManager.TAG_ORDER_COM_INFO, info);
        EditCommit();
    }

    public static String getOrderComInfo() {
        return mSpManager.prefs.getString(mSpManager.TAG_ORDER_COM_INFO, "");
    }
}
