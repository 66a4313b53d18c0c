/*
 * Stand-in for the Xiaomi push channel of the Umeng push SDK, which is not served. There is no Xiaomi
 * push service on this device, so registering does nothing.
 */
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }
}
