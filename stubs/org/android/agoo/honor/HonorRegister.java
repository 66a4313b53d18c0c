/*
 * Stand-in for the Honor push channel of the Umeng push SDK, which is not served. There is no Honor
 * push service on this device, so registering does nothing.
 */
package org.android.agoo.honor;

import android.content.Context;

public class HonorRegister {
    public static void register(Context context) {
    }
}
