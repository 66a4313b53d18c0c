/*
 * Sets up Umeng push for the app and manages user aliases. init turns on debug logging, registers
 * the device with Umeng, signals app start, then calls registerDevicePush to register the Xiaomi,
 * Huawei, OPPO, vivo and Honor vendor channels, using PushConstants for the credentials. The alias
 * methods each wrap the matching PushAgent call on the singleton obtained from the given context
 * and only log the outcome. All state is static, and init stores the context it was given in
 * mContext.
 */
package com.lanrodex.sdklib.umeng;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.android.agoo.honor.HonorRegister;
import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * 推送
 */

public class PushHelper {
    private static final String TAG = "Android__Push__";

    private static Context mContext;

    /**
     * isDebug is fixed at true, so init always enables the SDK's debug mode.
     */
    private static boolean isDebug = true;
    private static PushAgent mPushAgent;
    //用户ID、Token
    public static final String ACCOUNT_ID = "account_id";
    public static final String USER_ID = "user_id";

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        Log.d(TAG, " --- init --- context = " + context);
        PushAgent.getInstance(context).setDebugMode(isDebug);

        mContext = context;
        /**
         注册推送服务，每次调用register方法都会回调该接口
         */
        PushAgent.getInstance(context).register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.d(TAG, "注册成功：deviceToken：-->" + " " + deviceToken);
            }

            @Override
            public void onFailure(String code, String desc) {
                Log.d(TAG, "注册失败：-->" + " code:" + code + ", desc:" + desc);
            }
        });

        PushAgent.getInstance(context).onAppStart();

        //注册厂商离线推送
        registerDevicePush(context);

        // The manufacturer is lowercased before the substring checks, so "HUAWEI" and "Xiaomi"
        // both match. These branches only log; registerDevicePush has already run for all five
        // channels regardless of the device.
        String manufacturer = Build.MANUFACTURER;
        manufacturer = manufacturer.toLowerCase();
        Log.d(TAG, "init --- manufacturer = " + manufacturer);

        if(manufacturer.contains("huawei")) {
            Log.d("Push", "华为设备");
        }
        else if(manufacturer.contains("xiaomi")) {
            Log.d("Push", "小米设备");
        }
    }

    /**
     * 添加别名
     *  注：若保证添加的别名不覆盖使用，请参考setAlias(Context context, String alias,String aliasType)
     *
     * @param context
     * @param userId
     * @param accountTag
     */
    public static void addAlias(Context context, String userId, String accountTag) {
        // userId is the alias value and accountTag its type. The method returns void and the
        // callback only logs, so callers get no success or failure result.
        Log.d(TAG, " --- addAlias");
        PushAgent.getInstance(context).addAlias(userId, accountTag, new UPushAliasCallback() {
            @Override
            public void onMessage(boolean success, String message) {
                Log.d(TAG, " --- addAlias --- success = " + success
                + " --- message = " + message);
            }
        });
    }

    /**
     * 设置别名
     *  注：添加的别名覆盖使用该方法
     *
     * @param context
     * @param userId
     * @param accountTag
     */
    public static void setAlias(Context context, String userId, String accountTag) {
        // Same shape as addAlias, but goes through PushAgent.setAlias; the outcome is visible only
        // in the log.
        Log.d(TAG, " --- setAlias");
        PushAgent.getInstance(context).setAlias(userId, accountTag, new UPushAliasCallback() {
            @Override
            public void onMessage(boolean success, String message) {
                Log.d(TAG, " --- setAlias --- success = " + success
                        + " --- message = " + message);
            }
        });
    }

    /**
     * 删除别名
     * 注意这里的typeName必须和绑定时候的typeName一样。
     *
     * @param context
     * @param userId
     * @param accountTag
     */
    public static void deleteAlias(Context context, String userId, String accountTag) {
        Log.d(TAG, " --- deleteAlias");
        // Like the other alias methods, a failed delete shows up only as a log line with success =
        // false.
        PushAgent.getInstance(context).deleteAlias(userId, accountTag, new UPushAliasCallback() {
            @Override
            public void onMessage(boolean success, String message) {
                Log.d(TAG, " --- deleteAlias --- success = " + success
                        + " --- message = " + message);
            }
        });
    }

    /**
     * 普通推送在友盟注册完成后即可接收，但推送送达率低于厂商推送
     * 厂商通道注册：小米、华为、OPPO、VIVO、荣耀
     *
     * @param context 上下文
     */
    public static void registerDevicePush(Context context) {
        // Every vendor register call is made unconditionally, whatever the device's manufacturer.
        // Huawei is given the application context, while the others receive the context exactly as
        // passed.
        Log.d(TAG, " --- registerDevicePush --- start");

        //小米通道
        MiPushRegistar.register(context, PushConstants.MI_ID, PushConstants.MI_KEY);
        //华为通道
        HuaWeiRegister.register(context.getApplicationContext());
        //OPPO通道
        OppoRegister.register(context, PushConstants.OPPO_KEY, PushConstants.OPPO_SECRET);
        //VIVO通道
        VivoRegister.register(context);
        //荣耀通道
        HonorRegister.register(context);

        //小米推送注册成功，返回regid字符串
        String miRegId = MiPushClient.getRegId(context);
        Log.d(TAG, " --- registerDevicePush --- miRegId = " + miRegId);

        Log.d(TAG, " --- registerDevicePush --- end");
    }
}
