/*
 * Turns the SDK's three callbacks into two hooks for subclasses to override. onSuccessful receives
 * the response object. onFailed takes no argument, so errors and cancels can only be told apart in
 * the log.
 */
package com.lanrodex.sdklib.qq;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * A completed, non-empty JSON response goes to onSuccessful; an empty response, an error or a
 * cancel goes to onFailed.
 */
public class BaseUiListener implements IUiListener {
    private static final String TAG = "Android__QQUiListener__";

    @Override
    public void onComplete(Object response) {
        Log.d(TAG, "onComplete --- response = " + response);
        // A response that is not a JSONObject, such as a String, or an empty {} object counts as a
        // failure.
        if (response instanceof JSONObject && ((JSONObject) response).length() > 0) {
            onSuccessful((JSONObject) response);
        } else {
            onFailed();
        }
    }

    @Override
    public void onError(UiError e) {
        Log.d(TAG, "onError --- code = " + e.errorCode + " --- msg = " + e.errorMessage);
        onFailed();
    }

    @Override
    public void onCancel() {
        Log.d(TAG, "onCancel");
        onFailed();
    }

    protected void onSuccessful(JSONObject values) {
    }

    protected void onFailed() {
    }
}
