/*
 * Handles JPush broadcasts. A received notification only raises the new-message flag through
 * InterFaceManager. An opened notification starts MessageActivity with the alert text and the url
 * taken from the extra JSON. Any other action is ignored.
 */
package com.velreren.shifang.Utils.JPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velreren.shifang.Activity.HomePage.Message.MessageActivity;
import com.velreren.shifang.InterFace.InterFaceManager;
import com.velreren.shifang.Utils.CommonUtils;
import com.velreren.shifang.Utils.QLog;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * Des:极光推送接收器
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        // A missing extras bundle becomes an empty one, so the lookups below fall back to their
        // defaults instead of failing.
        if (bundle == null) {
            bundle = new Bundle();
        }

        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            //收到通知,提示有新消息
            InterFaceManager.callPushListener(true);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            //打开通知,进入消息中心
            Bundle msgBundle = new Bundle();
            // A missing alert is passed on as an empty string rather than null.
            msgBundle.putString("alert", bundle.getString(JPushInterface.EXTRA_ALERT, ""));
            msgBundle.putString("url", getUrl(bundle.getString(JPushInterface.EXTRA_EXTRA)));

            Intent msgIntent = new Intent(context, MessageActivity.class);
            msgIntent.putExtras(msgBundle);
            // A receiver's context has no activity task of its own, so starting an activity from
            // it needs FLAG_ACTIVITY_NEW_TASK.
            msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(msgIntent);
        }
    }

    //从推送附加字段中取url
    private String getUrl(String extra) {
        if (CommonUtils.isEmpty(extra)) {
            return "";
        }
        try {
            // For an extra of {"url":"x"} this returns x. JSON without a url key gives an empty
            // string.
            return new JSONObject(extra).optString("url", "");
        } catch (JSONException e) {
            // Malformed JSON is logged and also yields an empty string, so the url extra passed on
            // is never null.
            QLog.Log_E("推送附加字段解析失败:" + extra);
            return "";
        }
    }
}
