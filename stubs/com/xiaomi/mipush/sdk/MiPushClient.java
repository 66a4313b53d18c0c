/*
 * Stand-in for the Xiaomi push client, which is not served. There is no Xiaomi push service on
 * this device, so there is no registration id.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static String getRegId(Context context) {
        return null;
    }
}
