/*
 * Stand-in for the vivo push channel of the Umeng push SDK, which is not served. There is no vivo
 * push service on this device, so registering does nothing.
 */
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}
