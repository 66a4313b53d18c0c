/*
 * Drives QQ login, WeChat login, pay and share through Game.call, which takes a method name and a
 * "~"-separated argument string whose first two fields name the game object and method that
 * receive the reply. Each test starts a fresh game activity and a local pay server on a free port;
 * payParams builds the order request from that port, so pay tests depend on startGame having run.
 * Started intents are read one at a time through Game.started, and screens meant for WeChat are
 * opened by hand with openWeChatScreen to follow the flow on to the intent sent to the WeChat
 * package. Results from QQ are fed back through receiveResult, which reaches
 * Tencent.onActivityResultData and its listener.
 */
package com.lanrodex.sdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanrodex.sdklib.wx.WXActivity;
import com.sun.net.httpserver.HttpServer;

import gameserver.GamePayServer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginPayTest {
    /**
     * A new activity is made before each test, so state left on the previous one never carries
     * over.
     */
    private UtilityActivity game;
    private HttpServer server;

    @Before
    public void startGame() throws Exception {
        game = Game.start();
        // The fast-click guard compares against this static time; resetting it keeps the first
        // call of a test from being dropped as too soon after one from an earlier test.
        GameConstants.lastClickTime = 0;
        // The port the server really bound is read back in payParams, so the argument does not
        // have to be a fixed port.
        server = GamePayServer.start(0);
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges, freeing the port
        // before the next test starts.
        server.stop(0);
    }

    private String payParams() {
        // Both the order URL and the server time URL point at the local server; /order answers
        // with a signed WeChat order whose code is 0.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        return "{\"url\":\"" + base + "/order\",\"server_time_url\":\"" + base + "/time\",\"content\":\"60 gems\","
                + "\"money\":\"6\",\"attach\":\"a1\",\"game_id\":\"g1\",\"token\":\"t1\"}";
    }


    /**
     * Checks that the intent targets WXActivity, then runs it through create, start and resume so
     * its onCreate performs the requested action.
     */
    private static WXActivity openWeChatScreen(Intent intent) {
        assertEquals(WXActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WXActivity.class, intent).setup().get();
    }

    @Test
    public void qqLoginSavesTheSessionAndRepliesOpenidWithUserInfo() throws Exception {
        Game.call("QQLogin", "Game~OnQQ");
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        // 11101 is Tencent.REQUEST_LOGIN, and the intent goes to the QQ package.
        assertEquals(11101, login.requestCode);
        assertEquals("com.tencent.mobileqq", login.intent.getPackage());

        // expires_in is in seconds: QQToken sets the expiry to now plus 7776000 × 1000 ms, 90
        // days, so the session is still valid when checked.
        String session = "{\"access_token\":\"T0K\",\"expires_in\":\"7776000\",\"openid\":\"OPEN1\"}";
        shadowOf(game).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("key_response", session));
        assertTrue(GameConstants.mTencent.isSessionValid());
        // The reply is the object name, the method name and then the openid and the user info
        // JSON, joined by "~"; UserInfo answers a valid session with ret 0 and the openid.
        assertEquals("Game OnQQ OPEN1~{\"ret\":0,\"openid\":\"OPEN1\"}", Game.lastReply());

        // Logout clears the token and openid and removes the saved session, so isSessionValid
        // turns false.
        Game.call("QQlogout");
        assertFalse(GameConstants.mTencent.isSessionValid());
    }

    @Test
    public void qqLoginIsGuardedAgainstFastClicksAndRepliesNothingWhenCancelledOrEmpty() throws Exception {
        Game.call("QQLogin", "Game~OnQQ");
        ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
        // The second call comes within the guard's window, so no second login activity is started.
        Game.call("QQLogin", "Game~OnQQ");
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        // A cancel reaches the listener's onCancel; an empty "{}" parses but has no token or
        // openid, so the session stays invalid and neither case sends a reply.
        shadowOf(game).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        shadowOf(game).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("key_response", "{}"));
        assertFalse(GameConstants.mTencent.isSessionValid());
        assertTrue(Game.replies().isEmpty());
    }

    @Test
    public void weChatLoginSendsTheAuthRequestOrToastsWhenWeChatIsMissing() throws Exception {
        Game.call("WXLogin", "Game~OnWX");
        Intent screen = Game.started();
        assertEquals("WXLogin", screen.getStringExtra("MethodKey"));
        assertTrue(openWeChatScreen(screen).isFinishing());
        // Without the WeChat package the screen shows this toast, finishes and starts nothing
        // else.
        assertEquals("请安装微信后再登录!", ShadowToast.getTextOfLatestToast());
        assertNull(Game.started());

        Game.install("com.tencent.mm", 700000000);
        // The same intent is opened again after installing the package, now reaching the WeChat
        // auth request.
        assertTrue(openWeChatScreen(screen).isFinishing());
        Intent auth = Game.started();
        assertEquals("com.tencent.mm", auth.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", auth.getStringExtra("_wxapi_sendauth_req_scope"));
        // The reply target from "Game~OnWX" is kept in these static fields for when WeChat
        // answers.
        assertEquals("Game", GameConstants.CallGameObjectName);
        assertEquals("OnWX", GameConstants.CallMethodName);
    }

    @Test
    public void weChatPayGetsASignedOrderFromTheGameServerAndSendsIt() throws Exception {
        Game.install("com.tencent.mm", 700000000);
        // The third field picks the channel: 0 goes to WeChat and 1, in
        // alipayOrderFromTheGameServerEndsUnpaidHere, to Alipay; price and name are taken from the
        // request's money and content.
        Game.call("sdkPay", "Game~OnPay~0~" + payParams());
        assertEquals("6", GameConstants.mProductPrice);
        assertEquals("60 gems", GameConstants.mProductName);
        Intent screen = Game.started();
        JSONObject order = new JSONObject(screen.getStringExtra("ParamKey"));
        assertEquals(0, order.getInt("code"));

        assertTrue(openWeChatScreen(screen).isFinishing());
        Intent pay = Game.started();
        assertEquals("com.tencent.mm", pay.getComponent().getPackageName());
        // The prepay id and signature from the server's order must reach WeChat unchanged.
        assertEquals(order.getString("prepayid"), pay.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals(order.getString("sign"), pay.getStringExtra("_wxapi_payreq_sign"));

        // Removing server_time_url from the request must still produce an order with code 0.
        Game.call("sdkPay", "Game~OnPay~0~" + payParams().replaceAll(",\"server_time_url\":\"[^\"]*\"", ""));
        assertEquals(0, new JSONObject(Game.started().getStringExtra("ParamKey")).getInt("code"));
    }

    @Test
    public void payStartsNothingOnAServerErrorOrAnIncompleteOrder() throws Exception {
        // Pointing the order URL at a path the server does not serve makes the order request fail,
        // and no screen is started.
        Game.call("sdkPay", "Game~OnPay~0~" + payParams().replace("/order", "/gone"));
        assertNull(Game.started());
        Game.install("com.tencent.mm", 700000000);
        // An order with only appid opens the WeChat screen, but no pay request is sent from it.
        Game.call("sdkPay_2", "Game~OnPay~0~{\"appid\":\"wx1\"}");
        openWeChatScreen(Game.started());
        assertNull(Game.started());
    }

    @Test
    public void alipayOrderFromTheGameServerEndsUnpaidHere() throws Exception {
        Game.call("sdkPay", "Game~OnPay~1~" + payParams());
        // The Alipay path replies asynchronously, so the test waits for the first reply.
        Game.await(() -> !Game.replies().isEmpty());
        assertEquals("Game OnPay -1", Game.lastReply());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // The logged order string starts with app_id=, matching createLinkString's sorted output
        // with app_id first.
        assertTrue(Game.logged("Android__Utility__", "order_str = app_id="));
    }

    @Test
    public void payWithTheGamesOwnParametersGoesStraightToWeChat() throws Exception {
        String order = "{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\",\"package_value\":\"Sign=WXPay\","
                + "\"noncestr\":\"n1\",\"timestamp\":\"1\",\"sign\":\"S1\"}";
        // sdkPay_2 skips the game server: the order JSON is passed as ParamKey exactly as given,
        // under MethodKey wxPay.
        Game.call("sdkPay_2", "Game~OnPay~0~" + order);
        Intent screen = Game.started();
        assertEquals("wxPay", screen.getStringExtra("MethodKey"));
        assertEquals(order, screen.getStringExtra("ParamKey"));
        assertEquals("Game", GameConstants.CallGameObjectName);
    }

    @Test
    public void shareWebPageToWeChat() throws Exception {
        Game.install("com.tencent.mm", 700000000);
        Game.call("WXLogin", "Game~OnWX");
        openWeChatScreen(Game.started());
        // Opening the screen sends the auth request; reading it here leaves the share intent as
        // the next one started.
        Game.started();
        // WXLogin's screen is what sets the static WXActivity.intance used here.
        WXActivity.intance.ShareWebpageToWXs("https://h5.game.example/invite", "Join me", "A game");
        Intent share = Game.started();
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        assertEquals("https://h5.game.example/invite", share.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("Join me", share.getStringExtra("_wxobject_title"));
    }

    @Test
    public void weChatScreenDropsAStartWithinASecondOfTheLast() {
        // MethodKey "none" opens the screen without starting any WeChat action, so only the two
        // starts below are recorded.
        WXActivity screen = openWeChatScreen(new Intent(game, WXActivity.class).putExtra("MethodKey", "none"));
        screen.startActivityForResult(new Intent("first"), 1, null);
        screen.startActivityForResult(new Intent("second"), 2, null);
        assertEquals("first", shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        // The second start comes within a second of the first and is dropped, so only one intent
        // is recorded.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void dpiAndLinkString() throws Exception {
        // getDPI answers the density as a float, so it is compared to densityDpi cast to float.
        assertEquals((float) game.getResources().getDisplayMetrics().densityDpi, Game.call("getDPI"));
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sign", "a b&c");
        params.put("app_id", "2021");
        // With both flags true the pairs come out sorted by key and the values form-encoded, so "a
        // b&c" becomes "a+b%26c"; with both false they keep insertion order and raw values.
        assertEquals("app_id=2021&sign=a+b%26c", UtilityActivity.createLinkString(params, true, true));
        assertEquals("sign=a b&c&app_id=2021", UtilityActivity.createLinkString(params, false, false));
    }
}
