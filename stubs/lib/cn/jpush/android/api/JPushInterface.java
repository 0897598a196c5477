/* Stand-in for the JPush SDK's JPushInterface: the SDK is not served by any reachable registry; the JPush service itself is not rebuilt, so no push ever arrives from a server. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String PREFS_NAME = "jpush_standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private JPushInterface() {
    }

    /** Makes sure this device has its registration id. */
    public static void init(Context context) {
        getRegistrationID(context);
    }

    /** The registration id made on this device the first time it is asked for, then kept. */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        return id;
    }
}
