/*
 * Receives taps on vendor-channel offline push notifications and forwards them into the app.
 * onCreate shows a layout and hands the launching intent to the UmengNotifyClick field, and
 * onNewIntent hands it each later intent. When that handler delivers a message through onMessage,
 * jumpStartActivity starts PermissionUtilsActivity only if BaseActivity reports no active
 * activity, then finishes this relay either way.
 */
package com.lanrodex.sdklib.umeng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanrodex.sdklib.PermissionUtilsActivity;
import com.lanrodex.sdklib.R;
import com.umeng.message.UmengNotifyClick;
import com.umeng.message.entity.UMessage;
import com.unity3d.player.BaseActivity;

/**
 * (小米/华为/OPPO/VIVO等厂商)离线推送消息跳转到Unity游戏, 中转Activity
 */
public class MfrMessageActivity extends Activity {
    private static final String TAG = "Android__MfrMessageA";

    private final UmengNotifyClick mNotificationClick = new UmengNotifyClick() {
        @Override
        public void onMessage(UMessage uMessage) {
            Log.d(TAG, "msg: " + uMessage.getRaw().toString());
            jumpStartActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        setContentView(R.layout.mfr_message_layout);

        //看这个Activity是否有通知消息传过来
        mNotificationClick.onCreate(this, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mNotificationClick.onNewIntent(intent);

        Log.d(TAG, "onNewIntent");

    }

    /**
     * finish runs in both branches, so the relay never stays on screen after a message is handled,
     * whether or not a new activity was started.
     */
    private void jumpStartActivity() {
        Log.d(TAG, "jumpStartActivity");
        Intent i = new Intent(MfrMessageActivity.this, PermissionUtilsActivity.class);
        if (!BaseActivity.isActivityActive()) {
            startActivity(i);
        }
        MfrMessageActivity.this.finish();
    }

}
