/*
 * Stand-in for the QQ SDK's Tencent entry point, which is not served; QQ's sign-in service is not
 * rebuilt. login starts QQ's login activity for a result with request code 11101; the JSON that
 * QQ hands back in the result's extra "key_response" goes to the listener through
 * onActivityResultData. The session is kept here and saved in the app's preferences.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final String TAG = "Tencent";
    public static final int REQUEST_LOGIN = 11101;
    private static final String SESSION_FILE = "tencent_qq_session";

    private static boolean sPermissionGranted;

    private final Context mContext;
    private final QQToken mToken;

    private Tencent(String appId, Context context) {
        mContext = context;
        mToken = new QQToken(appId);
    }

    /**
     * The user's consent to the SDK collecting data; until it is given no instance is made.
     */
    public static void setIsPermissionGranted(boolean granted) {
        sPermissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        if (!sPermissionGranted) {
            Log.w(TAG, "createInstance --- the user has not granted the SDK permission");
            return null;
        }
        return new Tencent(appId, context.getApplicationContext());
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent("com.tencent.qq.action.LOGIN").setPackage("com.tencent.mobileqq");
        intent.putExtra("appid", mToken.getAppId());
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        String response = data == null ? null : data.getStringExtra("key_response");
        if (response == null) {
            listener.onError(new UiError(-6, "no response from QQ"));
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response from QQ: " + e.getMessage()));
        }
        return true;
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void saveSession(JSONObject session) {
        mContext.getSharedPreferences(SESSION_FILE, Context.MODE_PRIVATE).edit()
                .putString(mToken.getAppId(), session.toString()).commit();
    }

    public void logout(Context context) {
        mToken.setAccessToken(null, null);
        mToken.setOpenId(null);
        mContext.getSharedPreferences(SESSION_FILE, Context.MODE_PRIVATE).edit()
                .remove(mToken.getAppId()).commit();
    }
}
