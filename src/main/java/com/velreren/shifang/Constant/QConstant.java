/*
 * Holds app-wide settings: the log switch, server endpoint, database name and version, and WeChat
 * app id.
 */
package com.velreren.shifang.Constant;

/**
 * Des:应用配置信息
 */
public class QConstant {

    public static final boolean IS_SHOW_LOG = false;

    /**
     * Read from the system property shifang.service_url if it is set, else the built-in address is
     * used.
     */
    public static final String SERVICE_URL = System.getProperty("shifang.service_url", "http://203.0.113.10/index.php");


    public static final String DATABASE_NAME = "App.db";
    public static final int DATABASE_VERSION = 1;


    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
