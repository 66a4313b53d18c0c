/*
 * Drives the bridge the way the game does, through Game.call by method name. It checks the return
 * values, the replies logged as "object method message", the started intents and the toasts. Most
 * string arguments pack several fields joined by ~, such as object~method or
 * object~method~permission. Device state is arranged through Robolectric shadows before each call:
 * storage stats, granted permissions, installed packages and whether activities must resolve.
 */
package com.lanrodex.sdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.Formatter;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UtilityActivity game;

    /**
     * Game.call sends every call to UnityPlayer.currentActivity, so each test first starts a fresh
     * game activity.
     */
    @Before
    public void startGame() {
        game = Game.start();
    }

    @Test
    public void deviceInfoRepliesToTheNamedObject() throws Exception {
        // Each call names its reply target as object~method. The reply is logged as the object,
        // the method and the value joined by spaces.
        Game.call("getDeviceBrand", "Game~OnBrand");
        Game.call("getDeviceModel", "Game~OnModel");
        Game.call("getDeviceSDK", "Game~OnSDK");
        Game.call("getDeviceAndroidVersion", "Game~OnVersion");
        assertEquals(Arrays.asList("Game OnBrand " + Build.BRAND, "Game OnModel " + Build.MODEL,
                "Game OnSDK " + Build.VERSION.SDK_INT, "Game OnVersion " + Build.VERSION.RELEASE), Game.replies());
    }

    @Test
    public void storageRepliesFormattedTotalAndFreeSizes() throws Exception {
        // Robolectric counts these in 4096-byte blocks: 1000000 in total, 300000 free and 250000
        // available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 300000, 250000);
        Game.call("getTotalInternalMemorySize", "Game~OnTotal");
        assertEquals("Game OnTotal " + Formatter.formatFileSize(game, 4096L * 1000000), Game.lastReply());
        // The free size is built from the available blocks, not the free ones: 4096 × 250000 =
        // 1,024,000,000 bytes.
        Game.call("getAvailableInternalMemorySize", "Game~OnFree");
        assertEquals("Game OnFree " + Formatter.formatFileSize(game, 4096L * 250000), Game.lastReply());
    }

    @Test
    public void assetNamesUnderAPathAreCommaJoined() throws Exception {
        assertEquals("android-logo-mask.png,android-logo-shine.png,clock_font.png,progress_font.png",
                Game.call("getAllAssetsByPath", "images"));
        // A folder with no assets gives an empty string, not null or an error.
        assertEquals("", Game.call("getAllAssetsByPath", "no/such/folder"));
    }

    @Test
    public void permissionRepliesGrantedOrDeniedAfterAsking() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Game.call("checkAndRequestPermissions", "Game~OnPerm~" + Manifest.permission.RECORD_AUDIO);
        assertEquals("Game OnPerm 0", Game.lastReply());

        Game.call("checkAndRequestPermissions", "Game~OnPerm~" + Manifest.permission.CAMERA);
        // The permission is not granted, so the bridge asks with request code 100 and sends no
        // reply until the result arrives.
        assertEquals(100, shadowOf(game).getLastRequestedPermission().requestCode);
        String[] camera = {Manifest.permission.CAMERA};
        // A denial replies PERMISSION_DENIED, which is -1; a later grant through the same callback
        // replies 0.
        game.onRequestPermissionsResult(100, camera, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Game OnPerm -1", Game.lastReply());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        game.onRequestPermissionsResult(100, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Game OnPerm 0", Game.lastReply());
    }

    @Test
    public void channelAndOaid() throws Exception {
        assertEquals("official", Game.call("readMeta", ""));
        Game.call("getOAID", "Game~OnOAID");
        // The OAID reply carries an empty message, so the logged reply ends with the space after
        // the method.
        assertEquals("Game OnOAID ", Game.lastReply());
    }

    @Test
    public void deviceIdIsTheAndroidIdWithoutPhoneStateAndUnknownWithIt() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Robolectric's package manager grants the app all it asks for: take the ask away.
        int phoneState = Arrays.asList(info.requestedPermissions).indexOf(Manifest.permission.READ_PHONE_STATE);
        // indexOf gives -1 if the manifest stops requesting READ_PHONE_STATE, and this store then
        // throws. With the request gone, both id calls return the ANDROID_ID set above.
        info.requestedPermissions[phoneState] = "withdrawn";
        assertEquals("a1b2c3d4e5f60718", Game.call("getDeviceId_Android", ""));
        assertEquals("a1b2c3d4e5f60718", Game.call("getDeviceId_2", ""));

        // Once the permission is requested again, and so granted, getDeviceId_2 returns unknown
        // instead.
        info.requestedPermissions[phoneState] = Manifest.permission.READ_PHONE_STATE;
        assertEquals("unknown", Game.call("getDeviceId_2", ""));
    }

    @Test
    public void pushAliasesAreAddedReplacedAndDeletedPerType() throws Exception {
        // The arguments are type~alias. Only the success part of each log line is compared, with
        // the trailing message cut off.
        Game.call("addAlias", "p1~uid");
        Game.call("setAlias", "p2~uid");
        // Deleting the alias added under p1 is expected to fail, while deleting the one set under
        // p2 succeeds.
        Game.call("deleteAlias", "p1~uid");
        Game.call("deleteAlias", "p2~uid");
        assertEquals(Arrays.asList(" --- addAlias --- success = true", " --- setAlias --- success = true",
                " --- deleteAlias --- success = false", " --- deleteAlias --- success = true"),
                ShadowLog.getLogsForTag("Android__Push__").stream()
                        .filter(l -> l.msg.contains("success")).map(l -> l.msg.replaceAll(" --- message.*", "")).toList());
    }

    @Test
    public void qqGroupOpensTheGroupLinkOrToastsWhenQQIsMissing() throws Exception {
        // The third field is the group key, and it ends the started intent's data URI in
        // percent-encoded form.
        Game.call("JoinQQGroup", "Game~OnGroup~k3y");
        assertTrue(Game.started().getData().toString().endsWith("%26k%3Dk3y"));

        // From here startActivity throws when no activity resolves the intent, and the bridge
        // answers that with a toast.
        shadowOf(app).checkActivities(true);
        Game.call("JoinQQGroup", "Game~OnGroup~k3y");
        assertEquals("未安装手Q或安装的版本不支持", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerServiceOpensQQOrWeChatOrToasts() throws Exception {
        // The arguments are kind~url~corp, with 1 for QQ and 2 for WeChat. With neither app
        // installed, each kind only shows a toast.
        Game.call("jumpToCustomerService", "1~https://kf.qq.example/c~corp");
        assertEquals("未安装QQ，请安装最新版本QQ", ShadowToast.getTextOfLatestToast());
        Game.call("jumpToCustomerService", "2~https://kf.wx.example/c~corp");
        assertEquals("请先安装微信!", ShadowToast.getTextOfLatestToast());

        Game.install("com.tencent.mobileqq", 0);
        Game.call("jumpToCustomerService", "1~https://kf.qq.example/c~corp");
        Intent qq = Game.started();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals("https://kf.qq.example/c", qq.getDataString());
        // The corp field may be left out.
        Game.call("jumpToCustomerService", "1~https://kf.qq.example/d");
        assertEquals("https://kf.qq.example/d", Game.started().getDataString());

        // WeChat at this SDK level gets a toast. One level higher, the call starts an intent for
        // the WeChat package without a toast, as the unchanged toast count shows.
        Game.install("com.tencent.mm", 671090489);
        Game.call("jumpToCustomerService", "2~https://kf.wx.example/c~corp");
        assertEquals("当前微信版本低，请更新最新版本!", ShadowToast.getTextOfLatestToast());
        Game.install("com.tencent.mm", 671090490);
        int toasts = ShadowToast.shownToastCount();
        Game.call("jumpToCustomerService", "2~https://kf.wx.example/c~corp");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("com.tencent.mm", Game.started().getPackage());
    }

    @Test
    public void apkInstallGoesThroughTheAppsFileProvider() throws Exception {
        // The APK sits under filesDir, which shows up as the files segment of the FileProvider URI
        // below.
        File apk = new File(app.getFilesDir(), "update/game.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        Game.call("AutoUpApkInstall", apk.getPath());
        Intent install = Game.started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.jwestern.m4d.fileprovider/files/update/game.apk", install.getDataString());
        // The viewer gets read access to the content URI through this grant flag.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Only one intent is started per install call.
        assertNull(Game.started());

        File next = new File(apk.getParentFile(), "game-2.apk");
        next.createNewFile();
        Game.call("AutoUpApkInstall", next.getPath());
        assertEquals("content://com.jwestern.m4d.fileprovider/files/update/game-2.apk", Game.started().getDataString());
    }
}
