/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.velreren.shifang;

public final class Manifest {
    public static final class permission {

        public static final String JPUSH_MESSAGE = "com.velreren.shifang.permission.JPUSH_MESSAGE";
    }
}
