/*
 * Stand-in for the Huawei push channel of the Umeng push SDK, which is not served. There is no Huawei
 * push service on this device, so registering does nothing.
 */
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {
    public static void register(Context context) {
    }
}
