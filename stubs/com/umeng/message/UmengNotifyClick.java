/*
 * Stand-in for the Umeng push SDK's UmengNotifyClick, which is not served. A vendor push opens
 * the relay activity with the message's JSON in the intent extra "body"; that message is handed
 * to onMessage. An intent with no message calls nothing.
 */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UmengNotifyClick {
    private static final String TAG = "UmengNotifyClick";

    public abstract void onMessage(UMessage message);

    public void onCreate(Activity activity, Intent intent) {
        handleMessage(intent);
    }

    public void onNewIntent(Intent intent) {
        handleMessage(intent);
    }

    private void handleMessage(Intent intent) {
        String body = intent == null ? null : intent.getStringExtra("body");
        if (body == null) {
            return;
        }
        try {
            onMessage(new UMessage(new JSONObject(body)));
        } catch (JSONException e) {
            Log.d(TAG, "not a push message: " + e.getMessage());
        }
    }
}
