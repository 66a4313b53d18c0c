/*
 * Holds the app credentials that PushHelper.registerDevicePush passes to the Xiaomi and OPPO push
 * channel registrations.
 */
package com.lanrodex.sdklib.umeng;

/**
 * 推送参数
 */
public class PushConstants {
    //OPPO
    public static final String OPPO_KEY = "OPPO_APP_KEY_PLACEHOLDER";
    public static final String OPPO_SECRET = "OPPO_APP_SECRET_PLACEHOLDER";

    //Mi
    public static final String MI_ID = "MI_APP_ID_PLACEHOLDER";
    public static final String MI_KEY = "MI_APP_KEY_PLACEHOLDER";
    public static final String MI_SECRET_KEY = "MI_APP_SECRET_PLACEHOLDER";
}
