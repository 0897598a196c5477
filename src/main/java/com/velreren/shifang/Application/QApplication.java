/*
 * Sets up app-wide services when the process starts: the log switch, the database and preferences
 * managers, WeChat share registration, push, and a Glide disk cache. The instance keeps itself in
 * a static field, and a Volley request queue is created on first request and then reused.
 */
package com.velreren.shifang.Application;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.velreren.shifang.Constant.QConstant;
import com.velreren.shifang.DB.DBManager;
import com.velreren.shifang.Utils.JPush.JPushUtils;
import com.velreren.shifang.Utils.QLog;
import com.velreren.shifang.Utils.SPManager;
import com.velreren.shifang.Utils.Share.ShareUtils;

/**
 * Des:应用程序实体类
 */
public class QApplication extends Application {

    private RequestQueue mRequestQueue;
    private static QApplication mInstance;

    public static synchronized QApplication getInstance() {
        if (mInstance == null) {
            mInstance = new QApplication();
        }
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the setup calls below, so anything they do through getInstance gets this
        // running object.
        mInstance = this;

        QLog.setShow(QConstant.IS_SHOW_LOG);
        DBManager.newInstence(getApplicationContext());
        SPManager.newInstance(getApplicationContext());
        ShareUtils.wx_register(getApplicationContext());
        JPushUtils.init(getApplicationContext());

        GlideBuilder builder = new GlideBuilder(getApplicationContext());
        // 10 * 1024 * 1024 = 10,485,760 bytes: a 10 MB image cache kept in a folder named "image"
        // under the app's external cache directory.
        builder.setDiskCache(new ExternalCacheDiskCacheFactory(getApplicationContext(), "image",
                10 * 1024 * 1024));
        // Applies the builder to Glide's global configuration.
        Glide.setup(builder);
    }

    /**
     * Built on the first call and returned on every later one, so all callers share one queue tied
     * to the application context.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }
}
