/*
 * Stand-in for the Umeng push SDK's PushAgent, which is not served. There is no push server here:
 * register answers with a device token made on this device, and the aliases live in memory, per
 * type, for the life of the app.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent sInstance;
    /**
     * UMConfigure.init looks for this field to tell a push SDK it works with; without it, it
     * toasts that the push SDK is too old.
     */
    private static boolean isZyb;

    private final Context mAppContext;
    private final Map<String, Set<String>> mAliases = new HashMap<>();
    private String mDeviceToken;
    private boolean mDebug;

    private PushAgent(Context appContext) {
        mAppContext = appContext;
    }

    /**
     * One agent per application.
     */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mAppContext != app) {
            sInstance = new PushAgent(app);
        }
        return sInstance;
    }

    public void setDebugMode(boolean debug) {
        mDebug = debug;
    }

    public synchronized void register(UPushRegisterCallback callback) {
        if (mDeviceToken == null) {
            mDeviceToken = UUID.randomUUID().toString().replace("-", "");
        }
        if (mDebug) {
            Log.d(TAG, "register --- deviceToken = " + mDeviceToken);
        }
        callback.onSuccess(mDeviceToken);
    }

    public void onAppStart() {
        Log.d(TAG, "onAppStart --- " + mAppContext.getPackageName());
    }

    public synchronized void addAlias(String alias, String type, UPushAliasCallback callback) {
        if (isEmpty(alias, type, callback)) {
            return;
        }
        boolean added = mAliases.computeIfAbsent(type, k -> new LinkedHashSet<>()).add(alias);
        callback.onMessage(true, added ? "alias added" : "alias already bound");
    }

    /**
     * Replaces every alias of that type with this one.
     */
    public synchronized void setAlias(String alias, String type, UPushAliasCallback callback) {
        if (isEmpty(alias, type, callback)) {
            return;
        }
        Set<String> aliases = new LinkedHashSet<>();
        aliases.add(alias);
        mAliases.put(type, aliases);
        callback.onMessage(true, "alias set");
    }

    public synchronized void deleteAlias(String alias, String type, UPushAliasCallback callback) {
        if (isEmpty(alias, type, callback)) {
            return;
        }
        Set<String> aliases = mAliases.get(type);
        if (aliases == null || !aliases.remove(alias)) {
            callback.onMessage(false, "alias " + alias + " of type " + type + " is not bound");
            return;
        }
        callback.onMessage(true, "alias deleted");
    }

    private static boolean isEmpty(String alias, String type, UPushAliasCallback callback) {
        if (alias == null || alias.isEmpty() || type == null || type.isEmpty()) {
            callback.onMessage(false, "alias and type must not be empty");
            return true;
        }
        return false;
    }
}
