/*
 * Relay activity that performs a WeChat login or payment request chosen by the launching intent,
 * then finishes. onCreate reads the "MethodKey" extra and dispatches to WXLogin or wxPay. Each of
 * these sets GameConstants.WX_APP_ID, calls init to create the shared IWXAPI in
 * GameConstants.mIWXAPI from the Unity activity's application context, checks that WeChat is
 * installed, sends the request and finishes. State is shared through GameConstants static fields,
 * including the Unity callback target parsed in WXLogin and the last-click time used by
 * isFastClick.
 */
package com.lanrodex.sdklib.wx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.lanrodex.sdklib.GameConstants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录、支付入口
 */
public class WXActivity extends Activity {
    private static final String TAG = "Android__WX__";
    /**
     * Holds the most recently created instance; it is set in onCreate and never cleared here.
     */
    public static WXActivity intance;
	private  Context mContext;
    /**
     * isInit is set true by init and only logged by WXLogin, so every login or payment request
     * runs init again.
     */
    private boolean isInit = false;
    /**
     * Static, so one receiver is shared by all instances; WXInit registers it the first time and
     * returns early on later calls.
     */
    private static BroadcastReceiver refreshReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "-->onCreate Start ");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        intance = this;
        String _str = getIntent().getStringExtra("MethodKey");
        Log.d(TAG, "onCreate --- _str = " + _str);

        if (_str.equals("WXLogin")){
            WXLogin();
        }else if (_str.equals("wxPay")){
            wxPay();
        }
        Log.d(TAG, "-->onCreate End ");
    }

    private void init() {
        Log.d(TAG, "init");
		// The application context of the Unity activity is used rather than this activity's, so
		// the IWXAPI and the receiver outlive this short-lived relay.
		mContext = GameConstants.getUnityActivity().getApplicationContext();
        WXInit();
        isInit = true;
    }

    private void WXInit() {
        Log.d(TAG, "content =" + (mContext == null));
        Log.d(TAG, "APP_ID = " + (GameConstants.WX_APP_ID == null));
        //初始化IWXAPI,参数分别为、上下文、应用在微信开放平台上申请的appID、如果此时没有网络，第三方做的缓存优化
        GameConstants.mIWXAPI = WXAPIFactory.createWXAPI(mContext,GameConstants.WX_APP_ID ,true);
        Log.d(TAG, "API:"+(GameConstants.mIWXAPI == null));
        //将应用的appId注册到微信
        GameConstants.mIWXAPI.registerApp(GameConstants.WX_APP_ID);
        //建议动态监听微信启动广播进行注册到微信, 启动微信请求失效
        // One receiver serves the process; it reads the current API and app id when it fires.
        if (refreshReceiver != null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "registerReceiver --- onReceive:");
                // 将该app注册到微信
                // 广播注册,微信信息修改后可以同步更新
                if(GameConstants.mIWXAPI != null){
                    GameConstants.mIWXAPI.registerApp(GameConstants.WX_APP_ID);
                }
            }
        };

        // On API 33 and later the exported flag is passed explicitly; RECEIVER_EXPORTED lets the
        // broadcast sent by the WeChat app, which is another app, reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(refreshReceiver, intentFilter);
        }
    }

    private void WXLogin(){
        Log.d(TAG, "WXLogin");
        String _str = getIntent().getStringExtra("ParamKey");
        Log.d(TAG, "WXLogin --- _str = " + _str);
        // ParamKey is split on '~'. For "Player~OnLogin", fields[0] = "Player" becomes the Unity
        // object name and fields[1] = "OnLogin" the method name. With no '~', the earlier values
        // in GameConstants are kept.
        String[] fields = _str.split("~");
        Log.d(TAG, "WXLogin --- fields.length = " + fields.length);
        if (fields.length > 1) {
            GameConstants.CallGameObjectName = fields[0];
            GameConstants.CallMethodName = fields[1];
        }

        Log.d(TAG, "WXLogin --- isInit = " + isInit);
        // Login assigns a fixed app id before init, whereas wxPay takes the app id from its JSON.
        GameConstants.WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
        init();
        boolean isInstalled = GameConstants.mIWXAPI.isWXAppInstalled();
        Log.d(TAG, "WXLogin --- isInstalled = " + isInstalled);
        // If WeChat is missing, a toast is shown and the activity finishes without sending
        // anything.
        if(!isInstalled) {
            GameConstants.showToastTips("请安装微信后再登录!");
            finish();
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        //应用的作用域，获取个人信息
        req.scope = "snsapi_userinfo";
        req.state = "Avalod";
        GameConstants.mIWXAPI.sendReq(req);
        // The activity finishes right after sendReq, so it takes no part in handling the response.
        finish();
    }

    /**
     * 分享链接转发微信
     */
    public  void  ShareWebpageToWXs(String webpageurl,String title,String text){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageurl;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = title;
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis())+"LJH";
        req.message = msg;
        req.scene =  SendMessageToWX.Req.WXSceneSession;
        Log.e(TAG,"API:"+(GameConstants.mIWXAPI == null));
        GameConstants.mIWXAPI.sendReq(req);
    }

    private void wxPay(){
        Log.d(TAG, "wxPay");
        String _str = getIntent().getStringExtra("ParamKey");
        Log.d(TAG, "wxPay --- _str = " + _str);
        // A missing key or malformed JSON throws JSONException, which is logged and jumps to the
        // final finish, so no request is sent.
        try {
            // {"appid":"appid","partnerid":"partnerid","..."}
            JSONObject jObject = new JSONObject(_str);
            // 从返回的JSON数据中获取appId
            GameConstants.WX_APP_ID = jObject.getString("appid");

            init();
            boolean isInstalled = GameConstants.mIWXAPI.isWXAppInstalled();
            Log.d(TAG, "wxPay --- isInstalled = " + isInstalled);
            if(!isInstalled) {
                GameConstants.showToastTips("请安装微信后再支付!");
                finish();
                return;
            }

            PayReq req = new PayReq();
            // appid is read twice, once to configure the API before init and again for the
            // request, so both carry the same value.
            req.appId = jObject.getString("appid");
            req.partnerId = jObject.getString("partnerid");
            req.prepayId = jObject.getString("prepayid");
            req.packageValue = jObject.getString("package_value");
            req.nonceStr = jObject.getString("noncestr");
            req.timeStamp = jObject.getString("timestamp");
            req.sign = jObject.getString("sign");
            GameConstants.mIWXAPI.sendReq(req);
        }catch (JSONException e){
            Log.d(TAG, "wxPay --- e = " + e.getMessage());
        }
        // Reached after a sent request and after a JSON failure; the not-installed branch finishes
        // and returns earlier.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "-->onNewIntent ");
        super.onNewIntent(intent);
    }

    /**
     * Every startActivityForResult through this activity is throttled by isFastClick, and a call
     * within 1000 ms of the previous one is dropped silently.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options) {
        Log.d(TAG, "-->startActivityForResult 1");
        if (!isFastClick()) {
            Log.d(TAG, "-->startActivityForResult 2");
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Compares now with the shared GameConstants.lastClickTime, then updates it even when the call
     * is judged fast. With calls at t, t+600 and t+1300 ms, the last two both return true, because
     * the gaps are 600 and 700 ms and each call resets the window.
     */
    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        boolean isFastClick = (curClickTime - GameConstants.lastClickTime) < 1000;
        GameConstants.lastClickTime = curClickTime;
        return isFastClick;
    }
}
