/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), which is not
 * served and is not rebuilt here. It renders nothing. Making it makes its activity
 * UnityPlayer.currentActivity, as the engine does. Each reply to the game
 * (UnitySendMessage) is logged under the tag "UnitySendMessage" as "gameObject method message";
 * the lifecycle and input calls its host forwards are logged under "UnityPlayer", and key and
 * touch events answer not consumed.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";
    public static Activity currentActivity;

    public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(activity);
        currentActivity = activity;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnitySendMessage", gameObject + " " + methodName + " " + message);
    }

    public void newIntent(Intent intent) { Log.d(TAG, "newIntent " + intent); }

    public void destroy() { Log.d(TAG, "destroy"); }

    public void onStart() { Log.d(TAG, "onStart"); }

    public void onStop() { Log.d(TAG, "onStop"); }

    public void onPause() { Log.d(TAG, "onPause"); }

    public void onResume() { Log.d(TAG, "onResume"); }

    public void lowMemory() { Log.d(TAG, "lowMemory"); }

    public void configurationChanged(Configuration newConfig) { Log.d(TAG, "configurationChanged " + newConfig.orientation); }

    public void windowFocusChanged(boolean hasFocus) { Log.d(TAG, "windowFocusChanged " + hasFocus); }

    public boolean injectEvent(InputEvent event) {
        Log.d(TAG, "injectEvent " + event);
        return false;
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp " + keyCode);
        return false;
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown " + keyCode);
        return false;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent " + event.getAction());
        return false;
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event) {
        Log.d(TAG, "onGenericMotionEvent " + event.getAction());
        return false;
    }
}
