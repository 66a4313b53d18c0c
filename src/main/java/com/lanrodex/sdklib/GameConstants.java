package com.lanrodex.sdklib;

import android.app.Activity;
import android.util.Log;

import com.lanrodex.sdklib.wx.WXActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.unity3d.player.BaseActivity;
import com.unity3d.player.UnityPlayer;

/**
 * State shared by the bridge calls: the SDK handles, the pending reply target and the product
 * being paid for.
 */
public class GameConstants {
    private static final String TAG = "Android__GameConstants__";

    public static Tencent mTencent;
    public static IWXAPI mIWXAPI;
    public static String WX_APP_ID;

    /**
     * Reply target of the login or pay call in progress, used by UnityCallback(message).
     */
    public static String CallGameObjectName;
    public static String CallMethodName;

    public static String mProductPrice;
    public static String mProductName;

    /**
     * Read and written by WXActivity.isFastClick.
     */
    public static long lastClickTime;

    public static void UnityCallback(String gameObject, String method, String message) {
        Log.d(TAG, "UnityCallback --- " + gameObject + "." + method + " --- message = " + message);
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }

    public static void UnityCallback(String message) {
        UnityCallback(CallGameObjectName, CallMethodName, message);
    }

    public static void showToastTips(String tips) {
        BaseActivity.showToastTips(tips);
    }

    public static Activity getUnityActivity() {
        return BaseActivity.getUnityActivity();
    }

    public static boolean isFastClick() {
        return WXActivity.isFastClick();
    }
}
