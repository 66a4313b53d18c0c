/*
 * Stand-in for the OPPO push channel of the Umeng push SDK, which is not served. There is no OPPO
 * push service on this device, so registering does nothing.
 */
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
    }
}
