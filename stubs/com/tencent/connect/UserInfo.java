/*
 * Stand-in for the QQ SDK's UserInfo, which is not served. There is no QQ server here: a valid
 * session is answered with the user info of its openid, anything else with an error.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (mToken == null || !mToken.isSessionValid()) {
            listener.onError(new UiError(100030, "the session is not valid"));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("openid", mToken.getOpenId()));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage()));
        }
    }
}
