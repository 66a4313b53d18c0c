/*
 * Hosts a UnityPlayer as the activity's content view and forwards lifecycle, focus, configuration,
 * memory, key and touch callbacks to it. Most other methods take a "~"-separated string whose
 * first two fields name a GameObject and a method, and reply with UnityPlayer.UnitySendMessage,
 * some directly and some from a Runnable posted to the UI thread. Analytics and push are started
 * in onCreate through initUM. The rest covers push aliases, analytics events, runtime permissions,
 * device identifiers, storage sizes, asset listing, customer-service jumps and APK installs.
 * Permission and OAID reply targets sit in static fields, so a new request replaces the target of
 * any earlier one still waiting.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.lanrodex.sdklib.GameConstants;
import com.lanrodex.sdklib.umeng.PushHelper;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import permissions.tools.PermissionUtil;

/**
 * Implements IUnityPlayerLifecycleEvents so the UnityPlayer built in onCreate, which receives this
 * activity as its listener, can report unload and quit back through onUnityPlayerUnloaded and
 * onUnityPlayerQuitted.
 */
public class BaseActivity extends Activity implements IUnityPlayerLifecycleEvents {

    private static final String TAG = "Android__Base__";
    /**
     * Manifest application meta-data key that readMeta looks up.
     */
    final String metaName = "channel_id";
    /**
     * Created in onCreate; every lifecycle and input override below dereferences it, so none of
     * them may run before onCreate has built the player.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, which is why it comes ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The base updateUnityCommandLineArguments returns its input unchanged. Subclasses can
        // rewrite it, and the result is put back into the "unity" extra before the UnityPlayer is
        // constructed.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        // This activity is passed twice, as the context and as the lifecycle listener.
        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        // Static flag read by isActivityActive; it is set true here and cleared in onDestroy.
        isActive = true;
        
        // Push and analytics start only after the player view is in place.
        initUM();


        Log.d(TAG, "onCreat --- End");

    }

    /**
     * On unload the task is moved to the back rather than the activity being finished.
     */
    public void onUnityPlayerUnloaded() { moveTaskToBack(true); }
    public void onUnityPlayerQuitted() {}

    @Override protected void onNewIntent(Intent intent)
    {
        // Replace the stored intent so the latest one is available to the player.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    // Quit Unity
    @Override protected void onDestroy ()
    {
        // The player is destroyed before the flag is cleared and before super.onDestroy tears down
        // the activity.
        mUnityPlayer.destroy();
        isActive = false;
        super.onDestroy();
    }

    // Pause Unity
    @Override protected void onStop()
    {
        super.onStop();
        mUnityPlayer.onStop();
    }

    // Resume Unity
    @Override protected void onStart()
    {
        super.onStart();
        mUnityPlayer.onStart();
    }

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.onPause();
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.onResume();
    }

    // Low Memory Unity
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    // Trim Memory Unity
    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_RUNNING_CRITICAL is forwarded as low memory; other levels reach only
        // the superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go straight to the player. All other key events take normal
        // dispatch, which ends in the onKeyDown and onKeyUp overrides below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * The player's return value is what the framework sees as handled or not handled.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.onKeyUp(keyCode, event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.onKeyDown(keyCode, event); }
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.onTouchEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.onGenericMotionEvent(event); }


    /**
     * Reads the third "~" field as the key appended to the group URI. For example, "a~b~K1" splits
     * into [a, b, K1] and gives key K1, so the input needs at least three fields.
     */
    public void JoinQQGroup(String _str){
        Log.d(TAG, "JoinQQGroup --- _str = " + _str);
        String [] fields = _str.split("~");
        Log.d(TAG, "JoinQQGroup --- fields.length = " + fields.length);

        String key = "";
        if (fields.length > 0) {
            key = fields[2];
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            Log.d(TAG, "startQQActivity");
            // startActivity throws when no installed app handles the URI scheme; the catch logs it
            // and shows the toast instead.
            startActivity(intent);
        } catch (Exception e) {
            Log.d(TAG, "未安装手Q或安装的版本不支持");

            showToastTips("未安装手Q或安装的版本不支持");
        }
    }

    /**
     * Static so that code without an instance can call it; it uses the application context of
     * UnityPlayer.currentActivity, so that activity must already be set.
     */
    public static void showToastTips(String tips){
        Toast.makeText(BaseActivity.getUnityActivity().getApplicationContext(), tips, Toast.LENGTH_LONG).show();
    }

    public static Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Configures analytics first, then starts push through PushHelper; the thread used for
     * PushHelper.init depends on which process is running.
     */
    private void initUM(){
        Log.d(TAG, "initUM");

        String unityAppkey = "YOUR_UMENG_APPKEY";
        String channelName = "official";
        // Passes the app key, the channel "official", the phone device type and the message
        // secret. This runs before PushHelper.init in both branches below.
        UMConfigure.init(this, unityAppkey, channelName, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");


        // UMUtils.isMainProgress reports whether the current process is the app's main process.
        boolean isMainProcess = UMUtils.isMainProgress(this);
        Log.d(TAG, "initUM --- isMainProcess = " + isMainProcess);

        // In any other process PushHelper.init runs inline on the caller's thread instead.
        if (isMainProcess) {

            // In the main process the push SDK is initialised on a background thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PushHelper.init(BaseActivity.this);
                }
            }).start();
        } else {
            //普通初始化
            PushHelper.init(BaseActivity.this);
        }

    }


    /**
     * Expects "eventId~json". For example, "level_up~{"lv":3}" gives eventID "level_up" and the
     * map {lv=3}. A null or empty input leaves both empty, and an empty map is still sent.
     */
    private void onEventObject(String _str){
        Log.d(TAG, "onEventObject --- _str = " + _str);


        String eventID = "", eventData = "";
        try {
            if (null != _str && _str != "") {
                String[] fields = _str.split("~");
                Log.d(TAG, "onEventObject --- fields.length = " + fields.length);
                if (fields.length > 0) {
                    eventID = fields[0];
                    eventData = fields[1];
                }
            }

            final Map _map = new HashMap();

            if (null != eventData && eventData != "") {
                // A malformed JSON string throws JSONException. The outer catch logs it and no
                // event is sent.
                JSONObject json = new JSONObject(eventData);

                Iterator it = json.keys();
                while (it.hasNext()) {
                    String name = (String) it.next();
                    // Values keep the types json.get returns, such as Integer, String or a nested
                    // JSONObject; they are not converted to strings.
                    _map.put(name, json.get(name));
                }
            }

            Log.d(TAG, "onEventObject --- eventID = " + eventID);
            Log.d(TAG, "onEventObject --- map = " + _map.toString());

            // Final copies let the anonymous Runnable capture the context and ID.
            final Context appContext = getApplicationContext();
            final String _eventID = eventID;

            // The analytics call is posted to UnityPlayer.currentActivity's UI thread, so it runs
            // after this method returns.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MobclickAgent.onEventObject(appContext,  _eventID, _map);
                }
            });

        }catch (Exception e){
            Log.d(TAG, "onEventObject --- e = " + e.toString());
        }


    }

    /**
     * The first and second fields go, in order, to PushHelper.addAlias. If the second field is
     * missing, the index throws inside the try and is only logged.
     */
    private void addAlias(String _str){
        Log.d(TAG, "addAlias --- _str = " + _str);

        try {
            if (null != _str && _str != "") {
                String[] fields = _str.split("~");
                Log.d(TAG, "addAlias --- fields.length = " + fields.length);
                if (fields.length > 0) {
                    PushHelper.addAlias(this, fields[0], fields[1]);
                }
            }
        }catch (Exception e){
            Log.d(TAG, "addAlias --- e = " + e.toString());
        }

    }

    /**
     * Same parsing as addAlias, but the two fields are passed to PushHelper.setAlias.
     */
    private void setAlias(String _str){
        Log.d(TAG, "setAlias --- _str = " + _str);

        try {
            if (null != _str && _str != "") {
                String[] fields = _str.split("~");
                Log.d(TAG, "setAlias --- fields.length = " + fields.length);
                if (fields.length > 0) {
                    PushHelper.setAlias(this, fields[0], fields[1]);
                }
            }
        }catch (Exception e){
            Log.d(TAG, "setAlias --- e = " + e.toString());
        }

    }

    /**
     * Same parsing as addAlias, but the two fields are passed to PushHelper.deleteAlias.
     */
    private void deleteAlias(String _str){
        Log.d(TAG, "deleteAlias --- _str = " + _str);

        try {
            if (null != _str && _str != "") {
                String[] fields = _str.split("~");
                Log.d(TAG, "deleteAlias --- fields.length = " + fields.length);
                if (fields.length > 0) {
                    PushHelper.deleteAlias(this, fields[0], fields[1]);
                }
            }
        }catch (Exception e){
            Log.d(TAG, "deleteAlias --- e = " + e.toString());
        }

    }

    /**
     * Replies to GameObject fields[0], method fields[1], with Build.BRAND. The try covers only the posting
     * of the Runnable. The split and the send run later on the UI thread.
     */
    public void getDeviceBrand(final String _str) {
        Log.d(TAG, "getDeviceBrand --- _str = " + _str);
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String[] fields = _str.split("~");
                    Log.d(TAG, "getDeviceBrand --- fields.length = " + fields.length);
                    if (fields.length > 0) {
                        UnityPlayer.UnitySendMessage(fields[0], fields[1], android.os.Build.BRAND);
                    }

                }
            });
        } catch (Exception e) {
            Log.d(TAG, "getDeviceBrand --- e = " + e.toString());
        }
    }

    /**
     * Same pattern as getDeviceBrand, but it replies with Build.MODEL.
     */
    public void getDeviceModel(final String _str) {
        Log.d(TAG, "getDeviceModel --- _str = " + _str);
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String[] fields = _str.split("~");
                    Log.d(TAG, "getDeviceModel --- fields.length = " + fields.length);
                    if (fields.length > 0) {
                        UnityPlayer.UnitySendMessage(fields[0], fields[1], android.os.Build.MODEL);
                    }

                }
            });
        } catch (Exception e) {
            Log.d(TAG, "getDeviceModel --- e = " + e.toString());
        }
    }

    /**
     * Replies with the API level as a decimal string, for example "33".
     */
    public void getDeviceSDK(final String _str) {
        Log.d(TAG, "getDeviceSDK --- _str = " + _str);
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String[] fields = _str.split("~");
                    Log.d(TAG, "getDeviceSDK --- fields.length = " + fields.length);
                    if (fields.length > 0) {
                        UnityPlayer.UnitySendMessage(fields[0], fields[1], "" + android.os.Build.VERSION.SDK_INT);
                    }

                }
            });
        } catch (Exception e) {
            Log.d(TAG, "getDeviceSDK --- e = " + e.toString());
        }
    }

    /**
     * Replies with Build.VERSION.RELEASE, the user-visible version string such as "13", rather
     * than the API level.
     */
    public void getDeviceAndroidVersion(final String _str) {
        Log.d(TAG, "getDeviceAndroidVersion --- _str = " + _str);
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String[] fields = _str.split("~");
                    Log.d(TAG, "getDeviceAndroidVersion --- fields.length = " + fields.length);
                    if (fields.length > 0) {
                        UnityPlayer.UnitySendMessage(fields[0], fields[1], android.os.Build.VERSION.RELEASE);
                    }

                }
            });
        } catch (Exception e) {
            Log.d(TAG, "getDeviceAndroidVersion --- e = " + e.toString());
        }

    }

    /**
     * Total space of the data partition is block size times block count, then formatted. For
     * example, 4096 bytes × 1,000,000 blocks = 4,096,000,000 bytes, which Formatter.formatFileSize
     * turns into a readable size string.
     */
    public void getTotalInternalMemorySize(final String _str) {
        Log.d(TAG, "getTotalInternalMemorySize --- _str = " + _str);
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String[] fields = _str.split("~");
                    Log.d(TAG, "getTotalInternalMemorySize --- fields.length = " + fields.length);
                    if (fields.length > 0) {
                        // Two StatFs objects are built on the same data directory path, one for
                        // each factor.
                        UnityPlayer.UnitySendMessage(fields[0], fields[1], Formatter.formatFileSize(BaseActivity.this, new StatFs(Environment.getDataDirectory().getPath()).getBlockSizeLong() * new StatFs(Environment.getDataDirectory().getPath()).getBlockCountLong()));
                    }

                }
            });
        } catch (Exception e) {
            Log.d(TAG, "getTotalInternalMemorySize --- e = " + e.toString());
        }
    }

    /**
     * Uses getAvailableBlocksLong, which counts the blocks available to this app, times the block
     * size.
     */
    public void getAvailableInternalMemorySize(final String _str) {
        Log.d(TAG, "getAvailableInternalMemorySize --- _str = " + _str);
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String[] fields = _str.split("~");
                    Log.d(TAG, "getAvailableInternalMemorySize --- fields.length = " + fields.length);
                    if (fields.length > 0) {
                        UnityPlayer.UnitySendMessage(fields[0], fields[1], Formatter.formatFileSize(BaseActivity.this, new StatFs(Environment.getDataDirectory().getPath()).getAvailableBlocksLong() * new StatFs(Environment.getDataDirectory().getPath()).getBlockSizeLong()));
                    }

                }
            });
        } catch (Exception e) {
            Log.d(TAG, "getAvailableInternalMemorySize --- e = " + e.toString());
        }
    }

    /**
     * Returns its result directly instead of through UnitySendMessage. The asset names under the
     * path are joined with commas. For example, [a.png, b.png] becomes "a.png,b.png". An empty
     * directory or an IOException gives "".
     */
    public String getAllAssetsByPath(String _path){
        Log.d(TAG, "getAllAssetsByPath --- _path = " + _path);
        StringBuilder assetNames = new StringBuilder();

        try {
            AssetManager assetManager = this.getResources().getAssets();
            String [] allAssets = assetManager.list(_path);
            Log.d(TAG, "getAllAssetsByPath --- allAssets.length = " + allAssets.length);

            for(int i = 0;i<allAssets.length;i++) {
                // A comma goes after every entry except the last, so there is no trailing
                // separator.
                if (i != allAssets.length - 1) {
                    assetNames.append(allAssets[i]).append(",");
                } else {
                    assetNames.append(allAssets[i]);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "getAllAssetsByPath --- e = " + e.toString());
        }

        Log.d(TAG, "getAllAssetsByPath --- assetNames = " + assetNames.toString());



        return assetNames.toString();
    }

    /**
     * Tags the permission request so that onRequestPermissionsResult can tell its reply apart from
     * other requests.
     */
    private final int REQUEST_PERMISSIONS_CODE = 100;
    /**
     * Expects "gameObject~method~permission". If the permission is already held, it replies 0 at
     * once. Otherwise it opens the system request, and the reply comes later from
     * onRequestPermissionsResult.
     */
    private void checkAndRequestPermissions(String _str) {
        Log.d(TAG, "checkAndRequestPermissions --- _str = " + _str);
        String[] fields = _str.split("~");
        Log.d(TAG, "checkAndRequestPermissions --- fields.length = " + fields.length);
        if (fields.length > 0) {
            permissionsCallGameObject = fields[0];
            permissionsCallMethod = fields[1];
            mPermissionName = fields[2];
        }

        if (!PermissionUtil.hasPermission(BaseActivity.this, mPermissionName)) {
            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{mPermissionName}, REQUEST_PERMISSIONS_CODE);
        } else {
            Log.d(TAG, "return true");
            checkAndRequestPermissionsCallback(0);
        }
    }
    /**
     * Instance field that onRequestPermissionsResult checks again once the user has answered.
     */
    private String mPermissionName;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult --- requestCode = " + requestCode);
        // Other request codes are ignored. Instead of reading grantResults, it checks the
        // permission again, so the reply is 0 when granted and -1 otherwise.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            if (PermissionUtil.hasPermission(BaseActivity.this, mPermissionName)) {
                Log.d(TAG, "onRequestPermissionsResult --- hasPermission = true");
                checkAndRequestPermissionsCallback(0);
            } else {
                Log.d(TAG, "onRequestPermissionsResult --- hasPermission = false");
                checkAndRequestPermissionsCallback(-1);
            }
        }
    }

    /**
     * Shared by all instances; each checkAndRequestPermissions call overwrites them.
     */
    private static String permissionsCallGameObject;
    private static String permissionsCallMethod;
    /**
     * Sends the state as a string, "0" or "-1", to the stored GameObject and method.
     */
    private void checkAndRequestPermissionsCallback(int state) {
        Log.d(TAG, "checkAndRequestPermissionsCallback--- state = " + state);
        UnityPlayer.UnitySendMessage(permissionsCallGameObject, permissionsCallMethod, String.valueOf(state));

    }

    /**
     * The argument is only logged. Returns the channel_id meta-data value, or "" when the package
     * lookup fails or there is no metaData. A missing key yields null from Bundle.get.
     */
    private String readMeta(String _str){
        Log.d(TAG, "readMeta --- _str = " + _str);
        String metaStr = "";
        try {
            ApplicationInfo applicationInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                if (applicationInfo.metaData != null) {
                    metaStr = (String) applicationInfo.metaData.get(metaName);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "readMeta --- metaStr =  " + metaStr);

        return metaStr;
    }

    /**
     * Reply target stored by getOAID, kept statically like the permission target.
     */
    private static String getDeviceIdsCallGameObject;
    private static String getDeviceIdsCallMethod;
    /**
     * Stores the first two fields as the target and immediately hands them to
     * GameConstants.UnityCallback with an empty third argument.
     */
    public void getOAID(String _str){
        Log.d(TAG, "getOAID --- _str = " + _str);

        String[] fields = _str.split("~");
        Log.d(TAG, "getOAID --- fields.length = " + fields.length);
        if (fields.length > 0) {
            getDeviceIdsCallGameObject = fields[0];
            getDeviceIdsCallMethod = fields[1];
        }
        Log.d(TAG, "getOAID --- getDeviceIdsCallGameObject = " + getDeviceIdsCallGameObject +" --- getDeviceIdsCallMethod = " + getDeviceIdsCallMethod);
        GameConstants.UnityCallback(getDeviceIdsCallGameObject, getDeviceIdsCallMethod, "");

    }

    /**
     * Holds the last value returned by getDeviceId_Android.
     */
    private String deviceId = "";
    /**
     * The argument is ignored. Each call repeats the lookup and stores the result in deviceId.
     */
    public String getDeviceId_Android(String _str){
        Log.d(TAG, "getDeviceId_Android --- _str = " + _str);
        deviceId = getDeviceId_f(getApplicationContext());
        return deviceId;
    }

    /**
     * Same lookup as getDeviceId_Android, but the result is only returned and not stored.
     */
    public String getDeviceId_2(String _str){
        String returnStr = getDeviceId_f(getApplicationContext());
        Log.d(TAG, "getDeviceId_2 --- returnStr = " + returnStr);
        
        return returnStr;
    }

    /**
     * Process-wide cache, filled only on the READ_PHONE_STATE branch of getDeviceId_f.
     */
    private static String deviceId_f;

    /**
     * Without READ_PHONE_STATE it returns the secure "android_id" setting on every call, uncached.
     * With the permission, the first call stores a value that later calls return even if the
     * permission or API level changes.
     */
    public String getDeviceId_f(Context context) {
        Log.d(TAG, "getDeviceId_f 1");
        if (!hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            Log.d(TAG, "getDeviceId_f 2");
            String androidId = Settings.Secure.getString(getContentResolver(), "android_id");
            Log.d(TAG, "getDeviceId_f --- androidId = " + androidId);
            return androidId;
        }else{
            if (deviceId_f != null) {
                Log.d(TAG, "f 3");
                return deviceId_f;
            }else {
                try {
                    Log.d(TAG, "getDeviceId_f --- Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // From API 29 (Q) onward it stores "unknown" without querying
                    // TelephonyManager.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        deviceId_f = "unknown";
                        return deviceId_f;
                    } else {
                        // Reads the IMEI of slot 0. getImei exists from API 26, so on older
                        // releases the call throws and the Throwable catch stores "unknown".
                        deviceId_f = telephonyManager.getImei(0);
                        return deviceId_f;
                    }
                } catch (Throwable t) {
                    Log.d(TAG, "getDeviceId_f --- t = " + t.toString());
                    Log.d(TAG, "getDeviceId_f 4");
                    deviceId_f = "unknown";
                    return deviceId_f;
                }
            }
        }
    }

    /**
     * checkPermission returns PERMISSION_GRANTED when this package holds the permission. Any
     * exception while checking yields false.
     */
    private static boolean hasPermission(Context context, String permission) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            Log.d(TAG, "c 0 --- permission = " + permission);
            Log.d(TAG, "c 0 --- packageName = " + packageName);
            Log.d(TAG, "c 0 --- packageManager.checkPermission(permission, packageName) = " + packageManager.checkPermission(permission, packageName));
            boolean isGranted = packageManager.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED;
            Log.d(TAG, "c 1 --- isGranted = " + isGranted);
            return isGranted;
        } catch (Exception e) {
            Log.d(TAG, "c 2");
            return false;
        }
    }

    /**
     * Expects "type~url~corpid"; a missing url or corpid is empty. Type 1 opens the QQ route with
     * the url, type 2 opens the Wx route with corpid and url, and any other type does nothing. A
     * non-numeric type makes parseInt throw, and that is not caught here.
     */
    private void jumpToCustomerService(String _str){
        Log.d(TAG, "jumpToCustomerService --- _str = " + _str);
        String[] fields = _str.split("~");
        // The default 1 matters only when the split yields no elements. For example,
        // "~~".split("~") drops trailing empty strings and gives length 0, so the QQ route runs
        // with an empty url.
        int serviceType = 1;
        String url = "";
        String corpid = "";
        Log.d(TAG, "jumpToCustomerService --- fields.length = " + fields.length);
        if (fields.length > 0) {
            serviceType = Integer.parseInt(fields[0]);
            // For example, "2~u~c" gives serviceType 2, url "u" and corpid "c", so the Wx route
            // opens.
            url = fields.length > 1 ? fields[1] : "";
            corpid = fields.length > 2 ? fields[2] : "";
        }
        if(serviceType == 1)
        {
            jumpToCustomerService_QQ(url);
        }else if(serviceType == 2)
        {
            jumpToCustomerService_Wx(corpid, url);
        }

    }

    /**
     * Opens the url with ACTION_VIEW only when the com.tencent.mobileqq package is found;
     * otherwise it shows a toast through GameConstants.
     */
    private void jumpToCustomerService_QQ(String _url){
        Log.d(TAG, "jumpToCustomerService_QQ");
        boolean isInstalled = isQQInstalled(this);
        Log.d(TAG, "jumpToCustomerService_QQ--- isInstalled =" + isInstalled);
        if(isInstalled)
        {
            Uri uri = Uri.parse(_url); 
            Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
            startActivity(intent); 
        }else{
                    Log.d(TAG, "jumpToCustomerService_QQ"+"未安装QQ");
                GameConstants.showToastTips("未安装QQ，请安装最新版本QQ");
        }
    }
    /**
     * getPackageInfo throws NameNotFoundException when the package is not visible on this device,
     * and that exception is the not-installed signal.
     */
    public boolean isQQInstalled(Context context) {
        Log.d(TAG, "isQQInstalled");
        PackageManager manager = context.getPackageManager();
        try {
            manager.getPackageInfo("com.tencent.mobileqq", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Creates an IWXAPI with the app ID on every call. Only when the app is installed and
     * getWXAppSupportAPI reaches SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT does it send a request
     * carrying corpId and url; each failed check shows its own toast.
     */
    private void jumpToCustomerService_Wx(String _corpid, String _url){
        Log.d(TAG, "jumpToCustomerService_Wx");
        String appId = "YOUR_WX_APP_ID";
        IWXAPI api;
        api = WXAPIFactory.createWXAPI(this, appId);
        boolean isInstalled = api.isWXAppInstalled();
        Log.d(TAG, "jumpToCustomerService_Wx --- isInstalled = " + isInstalled);
        if (!isInstalled) {
            GameConstants.showToastTips("请先安装微信!");
            return;
        }
        Log.d(TAG, "jumpToCustomerService_Wx --- api.getWXAppSupportAPI() = " + api.getWXAppSupportAPI());
        if (api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {

            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = _corpid;
            req.url = _url;
            api.sendReq(req);
        } else {
            GameConstants.showToastTips("当前微信版本低，请更新最新版本!");
        }

    }

    /**
     * Delegates to installAPK with the same path.
     */
    public void AutoUpApkInstall(String _apkPath){
        installAPK(_apkPath);
    }

    /**
     * A missing file is logged and ignored. Otherwise a content URI from FileProvider is opened
     * with the package-archive MIME type, so the system installer can read the file.
     */
    public void installAPK(String _apkpath) {
        try {
            Log.d(TAG, "installAPK  apkpath==" + _apkpath);
            File apkFile = new File(_apkpath);

            //检查文件是否存在
            if (!apkFile.exists()) {
                Log.e("FileProvider", "文件不存在: " + apkFile.getAbsolutePath());
                return;
            }
            Log.e(TAG, "文件路径: " + apkFile.getAbsolutePath());
            String packageName = getApplicationContext().getPackageName();
            // The authority is the package name plus ".fileprovider", which must match a
            // FileProvider the app declares. getUriForFile throws for paths that provider does not
            // cover, and the catch below only logs that.
            Uri apkUri = FileProvider.getUriForFile(this, packageName + ".fileprovider", apkFile);

            // 打印URI路径
            Log.e(TAG, "apkUri  getPath=: " + apkUri.getPath());
            Log.e(TAG, "apkUri  getAuthority=: " + apkUri.getAuthority());
            Log.d(TAG, "installAPK  start");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK starts the installer as its own task; the read grant lets it open the
            // content URI without file access of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Log.d(TAG, "Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);
            Log.d(TAG, "Build.VERSION_CODES.N 24");
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

            startActivity(intent);
            Log.d(TAG, "installAPK  start 1");
        } catch (Exception e) {
            Log.d(TAG, "installAPK error --- e = " + e.toString());
        }
    }


    /**
     * True between onCreate and onDestroy of the last instance to run either.
     */
    private static boolean isActive = false;
    public static boolean isActivityActive(){
        Log.d(TAG, "isActivityActive --- isActive = " + isActive);
        return isActive;
    }

    /**
     * Subclass hook for changing the "unity" extra before the player is created. The base returns
     * cmdLine unchanged, including null.
     */
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }

}
