/*
 * Android activity, built on Unity's BaseActivity, that links the game to QQ login, WeChat login
 * and payment through WXActivity, Alipay payment, a full-screen WebView and some display queries.
 * Most requests arrive as '~'-separated strings. Their first two fields go into
 * GameConstants.CallGameObjectName and CallMethodName, and results are passed later to
 * GameConstants.UnityCallback. For QQ, onCreate creates the shared GameConstants.mTencent, and
 * QQLogin starts a login whose result comes back through onActivityResult to loginListener, which
 * saves the session and then fetches the profile. For payment, sdkPay gets a server time, signs
 * the order fields and posts them, then hands the reply to WXActivity or to Alipay's PayTask; the
 * Alipay result returns to the main thread through mHandler.
 */
package com.lanrodex.sdklib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.hutool.http.HttpUtil;

import com.alipay.sdk.app.PayTask;
import com.lanrodex.sdklib.pay.AuthResult;
import com.lanrodex.sdklib.pay.PayResult;
import com.lanrodex.sdklib.qq.BaseUiListener;
import com.lanrodex.sdklib.tools.MD5;
import com.lanrodex.sdklib.wx.WXActivity;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.unity3d.player.BaseActivity;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilityActivity extends BaseActivity {
	private static final String TAG = "Android__Utility__";
	/**
	 * Separator and joiner used by GetParamBody and createLinkString to build query strings such
	 * as "a=1&b=2".
	 */
	public static final String QSTRING_SPLIT = "&";
	public static final String QSTRING_EQUAL = "=";

	/**
	 * Set only by init_QQ; since onCreate already calls it, QQLogin_Self normally finds it true
	 * and skips a second init.
	 */
	private boolean isInit_QQ = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so it is called ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// When a launcher MAIN intent starts this activity while it is not the root of its task,
		// this copy finishes and returns before initSdk. Only that second instance is dropped, and
		// the QQ instance is not created twice.
		if (!isTaskRoot()) {
			Intent mainIntent = getIntent();
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
				Log.d(TAG, "-->onCreate finish ");
				finish();
				return;
			}
		}
		initSdk();
		Log.d(TAG, "-->onCreate End ");
	}

	private void initSdk() {
		Log.d(TAG, "initSdk");
		init_QQ();
	}



	private void QQLogin(String _str) {
		// A fast click returns at once, so a quick double tap cannot start two logins.
		boolean isFastClick = GameConstants.isFastClick();
		Log.d(TAG, "QQLogin --- _str = " + _str + " --- isFastClick = " + isFastClick);
		if (isFastClick) {   //防止重复点击
			return;
		}

		QQLogin_Self(_str);
	}

	private void WXLogin(String _str) {
		boolean isFastClick = GameConstants.isFastClick();
		Log.d(TAG, "WXLogin --- _str = " + _str + " --- isFastClick = " + isFastClick);
		if (isFastClick) {   //防止重复点击
			return;
		}

		// Hands the whole raw request string to WXActivity with the method name "WXLogin"; parsing
		// and the callback happen there.
		jumpToActivity(WXActivity.class, _str, "WXLogin");
	}

	private void SMSLogin(String _str) {
		Log.d(TAG, "SMSLogin --- _str = " + _str);
	}

	/**
	 * The target activity receives the parameter text under the extra "ParamKey" and the name of
	 * the requested action under "MethodKey"; both wxPay and WXLogin use this same pair.
	 */
	private void jumpToActivity(Class<?> otherActivityClass, String paramStr, String _methodName) {
		Log.d(TAG, "jumpToActivity");
		Intent intent = new Intent(this, otherActivityClass);
		intent.putExtra("ParamKey", paramStr);
		intent.putExtra("MethodKey", _methodName);

		startActivity(intent);
	}

	//QQ  st
	private void init_QQ() {
		// Creates the Tencent instance and then marks it done, so later logins reuse
		// GameConstants.mTencent.
		Log.d(TAG, "init_QQ");
		QQInit();
		isInit_QQ = true;
	}

	private void QQInit() {
		Log.d(TAG, "QQInit");
		// Marks permission as granted to the Tencent SDK before the instance is created, and
		// stores that instance in GameConstants.mTencent so the listeners and logout can reach it.
		Tencent.setIsPermissionGranted(true);
		GameConstants.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", GameConstants.getUnityActivity().getApplicationContext(), "com.jwestern.m4d.fileprovider");
	}

	private void QQLogin_Self(String _str) {
		Log.d(TAG, "QQLogin --- _str = " + _str);
		// Expects "GameObject~Method". Example: "Login~OnQQ" stores "Login" and "OnQQ" as the
		// target for the profile callback in updateUserInfo.
		String[] fields = _str.split("~");
		Log.d(TAG, "QQLogin --- fields.length = " + fields.length);
		if (fields.length > 0) {
			GameConstants.CallGameObjectName = fields[0];
			GameConstants.CallMethodName = fields[1];
		}

		Log.d(TAG, "QQLogin --- isInit_QQ = " + isInit_QQ);
		if (!isInit_QQ) {    //QQ初始化
			init_QQ();
		}

		Log.d(TAG, "QQLogin --- Constants.mTencent.isSessionValid() = " + GameConstants.mTencent.isSessionValid());
		// A still-valid earlier session is logged out first, so each call starts a fresh login and
		// returns new token data.
		if (GameConstants.mTencent.isSessionValid()) {
			QQlogout();
		}

		// The result is delivered through onActivityResult, which passes it to loginListener.
		GameConstants.mTencent.login(this, "all", loginListener);  //登录
	}

	/**
	 * Runs on login success: first it stores the token and openid in the shared instance, then it
	 * asks for the profile. The order matters, because updateUserInfo only proceeds when the
	 * session is valid.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void onSuccessful(JSONObject values) {
			Log.d("Android__QQUiListener__", "onSuccessful --- QQ onSuccessful");

			initOpenidAndToken(values);
			updateUserInfo();
		}

		@Override
		protected void onFailed() {
			Log.d("Android__QQUiListener__", "onFailed");
		}
	};

	private void initOpenidAndToken(JSONObject jsonObject) {
		Log.d(TAG, "initOpenidAndToken");
		try {
			// getString throws if any of the three keys is missing. The catch then leaves the
			// session unset, and updateUserInfo later sends nothing.
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				GameConstants.mTencent.setAccessToken(token, expires);
				GameConstants.mTencent.setOpenId(openId);
				GameConstants.mTencent.saveSession(jsonObject);
			}
		} catch (Exception e) {
			Log.d(TAG, "e = " + e.toString());
			e.printStackTrace();
		}
	}

	private  void updateUserInfo() {
		Log.d(TAG, "updateUserInfo");
		if (GameConstants.mTencent != null && GameConstants.mTencent.isSessionValid()) {
			BaseUiListener listener = new BaseUiListener() {
				@Override
				protected void onSuccessful(JSONObject values) {
					Log.d("Android__QQUiListener__", "updateUserInfo--- onSuccessful --- values = " + values.toString());
					// The game receives "openid~profileJson". Example: openid "ABC" and profile
					// {"nickname":"x"} give "ABC~{"nickname":"x"}".
					String realValues = GameConstants.mTencent.getOpenId() + "~" + values.toString();
					GameConstants.UnityCallback(realValues);
				}

				@Override
				protected void onFailed() {
					Log.d("Android__QQUiListener__", "updateUserInfo--- onFailed");
				}
			};
			UserInfo info = new UserInfo(this, GameConstants.mTencent.getQQToken());
			info.getUserInfo(listener);

		}
	}

	public void QQlogout() {
		Log.d(TAG, "QQlogout");
		GameConstants.mTencent.logout(this);
	}

	/**
	 * Only results with the two request codes below are passed to the Tencent SDK, which then
	 * calls loginListener. Other results stop at the super call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.d(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
		//QQresult
		if (requestCode == 11101 || requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, intent, loginListener);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "-->onNewIntent ");
		super.onNewIntent(intent);
	}
	//QQ  end

	//支付 st
	public void sdkPay(String _str) {
		// Expects "GameObject~Method~payType~paramJson". Example: "Shop~OnPay~1~{...}" stores the
		// callback target and sends the JSON to aliPay_GetParam. Since only fields[3] is used, the
		// JSON must not contain '~'. A type other than 0 or 1 does nothing.
		Log.d(TAG, "sdkPay --- _str = " + _str);
		String[] fields = _str.split("~");
		Log.d(TAG, "sdkPay --- fields.length = " + fields.length);
		String payType, paramStr;
		if (fields.length > 0) {
			GameConstants.CallGameObjectName = fields[0];
			GameConstants.CallMethodName = fields[1];
			payType = fields[2];    //支付类型，0，微信，1支付宝
			paramStr = fields[3];    //参数
		} else {
			payType = "";
			paramStr = "";
		}

		int nPayType = Integer.parseInt(payType);
		if (nPayType == 0) {
			wxPay_GetParam(paramStr);
		} else if (1 == nPayType) {
			aliPay_GetParam(paramStr);
		}
	}



	/**
	 * Reads url, content, money, attach, game_id, token and server_time_url from the JSON; any key
	 * that is absent stays "". It then signs the five order fields together with the server time
	 * and posts them to url. The reply goes on to WXActivity only when its "code" is 0.
	 */
	private void wxPay_GetParam(String _paramStr) {
		Log.d(TAG, "wxPay_GetParam --- _paramStr = " + _paramStr);
		String contentStr = "", timeUrl = "", token = "", money = "", payUrl = "";
		String attach = "";
		String game_id = "";

		if (_paramStr == null || _paramStr == "") {
			Log.d(TAG, "wxPay_GetParam paramJson is empty ");
		} else {
			try {
				JSONObject contentJsonObject = new JSONObject(_paramStr);
				Log.d(TAG, "wxPay_GetParam --- paramJson = " + contentJsonObject.toString());
				if (contentJsonObject.has("url")) {
					payUrl = contentJsonObject.getString("url");
				}
				if (contentJsonObject.has("content")) {
					contentStr = contentJsonObject.getString("content");
				}
				if (contentJsonObject.has("money")) {
					money = contentJsonObject.getString("money");
				}
				if (contentJsonObject.has("attach")) {
					attach = contentJsonObject.getString("attach");
				}
				if (contentJsonObject.has("game_id")) {
					game_id = contentJsonObject.getString("game_id");
				}
				if (contentJsonObject.has("token")) {
					token = contentJsonObject.getString("token");
				}
				if (contentJsonObject.has("server_time_url")) {
					timeUrl = contentJsonObject.getString("server_time_url");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d(TAG, "wxPay_GetParam --- e = " + e.getMessage());
			}
		}

		// Price and name are kept in GameConstants, where code outside this method can read them
		// after the request.
		GameConstants.mProductPrice = money;  //金额
		GameConstants.mProductName = contentStr;    //商品名
		JSONObject params = new JSONObject();
		try {
			params.put("content", contentStr);
			params.put("money", money);
			params.put("attach", attach);
			params.put("game_id", game_id);
			params.put("token", token);
		} catch (Exception e) {
			Log.d(TAG, "wxPay_GetParam --- e = " + e.toString());
		}

		Log.d(TAG, "wxPay_GetParam --- getServerTime");
		String time = getServerTime(timeUrl);
		String data = params.toString();
		// The MD5 covers the exact JSON text followed by the time. Example: data
		// {"content":"Gem",...} with time "1700" is hashed as the text "{...}1700", and both
		// pieces are also sent in the clear.
		String sign = MD5.getMD5Str(data + time); //进行签名
		Log.d(TAG, "wxPay_GetParam --- data = " + data);
		Log.d(TAG, "wxPay_GetParam --- sign = " + sign);
		Map<String, Object> map = new HashMap<>();
		map.put("data", data);
		map.put("time", time);
		map.put("sign", sign);

		String returnStr = "";
		try {
			// Hutool posts the map as form fields data, time and sign. A failed request leaves
			// returnStr as "", which leads to the "-1" callback below.
			returnStr = HttpUtil.post(payUrl, map);
			Log.d(TAG, "wxPay_GetParam --- returnStr = " + returnStr);
		} catch (Exception e) {
			Log.d(TAG, "wxPay_GetParam--- e = " + e);
		}

		if (returnStr == null || returnStr == "") {
			Log.d(TAG, "wxPay_GetParam content is empty ");
			GameConstants.UnityCallback("-1");
		} else {
			try {
				JSONObject contentJsonObject = new JSONObject(returnStr);
				Log.d(TAG, "wxPay_GetParam --- contentJsonObject = " + contentJsonObject.toString());
				// A reply without a "code" key calls neither wxPay nor the callback.
				if (contentJsonObject.has("code")) {
					int code = contentJsonObject.getInt("code");
					if (code == 0) {    // 成功
						wxPay(contentJsonObject.toString());
					} else {
						GameConstants.UnityCallback("-1");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d(TAG, "wxPay_GetParam --- e = " + e.getMessage());
				GameConstants.UnityCallback("-1");
			}
		}

	}

	/**
	 * Same parameter reading, signing and posting as wxPay_GetParam. Here, though, the reply is
	 * passed straight to aliPay without checking any code field, and "-1" is reported only when
	 * the post or aliPay throws.
	 */
	private void aliPay_GetParam(String _paramStr) {
		Log.d(TAG, "aliPay_GetParam --- _paramStr = " + _paramStr);
		String contentStr = "", timeUrl = "", token = "", money = "", payUrl = "";
		String attach = "";
		String game_id = "";


		if (_paramStr == null || _paramStr == "") {
			Log.d(TAG, "aliPay_GetParam paramJson is empty ");
		} else {
			try {
				JSONObject contentJsonObject = new JSONObject(_paramStr);
				Log.d(TAG, "aliPay_GetParam --- paramJson = " + contentJsonObject.toString());
				if (contentJsonObject.has("url")) {
					payUrl = contentJsonObject.getString("url");
				}

				if (contentJsonObject.has("content")) {
					contentStr = contentJsonObject.getString("content");
				}
				if (contentJsonObject.has("money")) {
					money = contentJsonObject.getString("money");
				}
				if (contentJsonObject.has("attach")) {
					attach = contentJsonObject.getString("attach");
				}
				if (contentJsonObject.has("game_id")) {
					game_id = contentJsonObject.getString("game_id");
				}
				if (contentJsonObject.has("token")) {
					token = contentJsonObject.getString("token");
				}
				if (contentJsonObject.has("server_time_url")) {
					timeUrl = contentJsonObject.getString("server_time_url");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d(TAG, "aliPay_GetParam --- e = " + e.getMessage());
			}
		}

		GameConstants.mProductPrice = money;  //金额
		GameConstants.mProductName = contentStr;    //商品名
		JSONObject params = new JSONObject();
		try {
			params.put("content", contentStr);
			params.put("money", money);
			params.put("attach", attach);
			params.put("game_id", game_id);
			params.put("token", token);
		} catch (Exception e) {
			Log.d(TAG, "aliPay_GetParam --- e = " + e.toString());
		}

		Log.d(TAG, "aliPay_GetParam" + "getServerTime");
		String time = getServerTime(timeUrl);
		String data = params.toString();
		String sign = MD5.getMD5Str(data + time); //进行签名
		Log.d(TAG, "aliPay_GetParam --- data = " + data);
		Log.d(TAG, "aliPay_GetParam --- sign = " + sign);
		Map<String, Object> map = new HashMap<>();
		map.put("data", data);
		map.put("time", time);
		map.put("sign", sign);

		try {
			String returnStr = HttpUtil.post(payUrl, map);
			Log.d(TAG, "aliPay_GetParam --- returnStr = " + returnStr);
			aliPay(returnStr);
		} catch (Exception e) {
			Log.d(TAG, "aliPay_GetParam--- e = " + e);
			GameConstants.UnityCallback("-1");
		}
	}

	//支付 （处理参数、提交请求）
	public void sdkPay_2(String _str) {
		// Same "GameObject~Method~payType~paramJson" format as sdkPay. The JSON is taken to be an
		// order already prepared: type 0 opens WXActivity with it, and type 1 gives it to aliPay,
		// which reads its order_str.
		Log.d(TAG, "sdkPay_2 --- _str = " + _str);
		String[] fields = _str.split("~");
		Log.d(TAG, "sdkPay --- fields.length = " + fields.length);
		String payType, paramStr;
		if (fields.length > 0) {
			GameConstants.CallGameObjectName = fields[0];
			GameConstants.CallMethodName = fields[1];
			payType = fields[2];    //支付类型，0，微信，1支付宝
			paramStr = fields[3];    //参数
		} else {
			payType = "";
			paramStr = "";
		}

		int nPayType = Integer.parseInt(payType);
		if (nPayType == 0) {
			wxPay(paramStr);
		} else if (1 == nPayType) {
			aliPay(paramStr);
		}
	}

	//微信支付
	private void wxPay(String _jsonObjectStr) {
		// The whole reply JSON is passed on, so WXActivity receives every field the server
		// returned.
		Log.d(TAG, "wxPay --- _jsonObjectStr = " + _jsonObjectStr);
		jumpToActivity(WXActivity.class, _jsonObjectStr, "wxPay");
	}

	//支付宝
	private String getAliOrderStr(String _paramStr) {
		// Returns the "order_str" value, or "" when the input is empty, is not valid JSON or has
		// no such key.
		Log.d(TAG, "getAliOrderStr --- _paramStr = " + _paramStr);
		String order_str = "";
		if (_paramStr == null || _paramStr == "") {
			Log.d(TAG, "getAliOrderStr content is empty ");
		}  else {
			try {
				JSONObject contentJsonObject = new JSONObject(_paramStr);
				Log.d(TAG, "aliPay_GetParam --- contentJsonObject = " + contentJsonObject.toString());
				if (contentJsonObject.has("order_str")) {
					order_str = contentJsonObject.getString("order_str");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d(TAG, "getAliOrderStr --- e = " + e.getMessage());
			}
		}

		Log.d(TAG, "getAliOrderStr --- order_str = " + order_str);
		return order_str;
	}

	private void aliPay(final String _info) {
		Log.d(TAG, "aliPay --- info = " + _info);
		// The order string is taken out here on the calling thread; the worker thread only runs
		// the payment.
		final String orderInfo = getAliOrderStr(_info);     // 订单信息

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(UtilityActivity.this);
				// payV2 blocks until the Alipay flow ends, which is why it runs on its own thread.
				// The second argument asks the SDK to show its loading UI.
				Map<String, String> result = alipay.payV2(orderInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The result map is posted to mHandler, so the Toast and the game callback run on
				// the main thread and not on this worker thread.
				mHandler.sendMessage(msg);

				Log.d(TAG, "aliPay.getVersion()" + alipay.getVersion());
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;

	/**
	 * Created during construction of the activity, so this Handler is bound to the main looper.
	 * The "what" value decides how msg.obj is read: a pay result or an auth result map.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "mHandler --- handleMessage -- msg.what = " + msg.what);
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);

					String resultInfo = payResult.getResult();

					String resultStatus = payResult.getResultStatus();

					Log.d(TAG, "mHandler --- SDK_PAY_FLAG -- resultInfo = " + resultInfo + " -- resultStatus = " + resultStatus);

					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(UtilityActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
						// The game receives "0" on success and "-1" for any other status, which is
						// the same failure value the request methods use.
						GameConstants.UnityCallback("0");  //unity回调
					} else {
						Toast.makeText(UtilityActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
						GameConstants.UnityCallback("-1");
					}
					break;
				}
				case SDK_AUTH_FLAG: {
					@SuppressWarnings("unchecked")
					AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
					String resultStatus = authResult.getResultStatus();

					Log.d(TAG, "mHandler --- SDK_AUTH_FLAG -- resultStatus = " + resultStatus);
					// 判断resultStatus 为“9000”且result_code
					// 为“200”则代表授权成功
					if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
						Toast.makeText(UtilityActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
					} else {
						// 其他状态值则为授权失败
						Toast.makeText(UtilityActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}
	};

	/**
	 * Joins alternating keys and values. Example: ["a","1","b","2"] gives "a=1&b=2". With an odd
	 * count, ["a","1","b"] gives "a=1&b=", because a key always gets '=' and only a value adds
	 * '&'.
	 */
	private String GetParamBody(String[] keysAndValues) {
		Log.d(TAG, "GetParamBody");
		String r = "";
		for (int i = 0; i < keysAndValues.length; i++) {
			if (i % 2 == 0) {
				r += keysAndValues[i];
				r += QSTRING_EQUAL;
			} else {
				r += keysAndValues[i];
				if (i + 1 != keysAndValues.length) {
					r += QSTRING_SPLIT;
				}
			}
		}

		return r;
	}

	/**
	 * @param params 要组装的参数
	 * @param sort   是否对参数排序
	 * @param encode 是否对参数URL编码
	 * @return 组装的URL
	 */
	public static String createLinkString(Map<String, String> params, boolean sort, boolean encode) {
		// Optionally sorts the keys and URL-encodes each value, then joins the pairs with '&'.
		// Example: {b:"x y", a:"1"} with sort and encode gives "a=1&b=x+y". An empty map gives "".
		// If encoding throws, the raw value is used.
		Log.d(TAG, "createLinkString");
		List<String> keys = new ArrayList<String>(params.keySet());
		if (sort)
			Collections.sort(keys);

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			String name = keys.get(i);
			String value = params.get(name);

			// 如果需要URL编码
			if (encode) {
				try {
					value = URLEncoder.encode(value, "utf-8");
				} catch (UnsupportedEncodingException e) {
					Log.d(TAG, "createLinkString --- e = " + e);
				}
			}

			// The separator is left off after the last pair, so the result never ends with '&'.
			if (i == keys.size() - 1) {// 拼接时，不包括最后一个&字符
				sb.append(name).append(QSTRING_EQUAL).append(value);
			} else {
				sb.append(name).append(QSTRING_EQUAL).append(value).append(QSTRING_SPLIT);
			}
		}
		return sb.toString();
	}

	/**
	 * Posts an empty body to the URL and returns the "time" field of the JSON reply. If the
	 * request fails, returnStr stays "", and parsing "" throws a JSONException that is caught, so
	 * the method returns "".
	 */
	private String getServerTime(String _timeUrl) {
		Log.d(TAG, "getServerTime --- _timeUrl = " + _timeUrl);
		String serverTime = "";
		String returnStr = "";
		try {
			returnStr = HttpUtil.post(_timeUrl, "");
		} catch (Exception e) {
			Log.d(TAG, "getServerTime --- e = " + e);
		}
		Log.d(TAG, "getServerTime --- returnStr = " + returnStr);
		try {
			JSONObject contentJsonObject = new JSONObject(returnStr);
			Log.d(TAG, "getServerTime --- contentJsonObject = " + contentJsonObject.toString());
			if (contentJsonObject.has("time")) {
				serverTime = contentJsonObject.getString("time");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "getServerTime --- e = " + e.getMessage());
		}

		Log.d(TAG, "getServerTime = " + serverTime);
		return serverTime;
	}

	private static void showAlert(Context context, String message) {
		showAlert(context, message, null);
	}

	private static void showAlert(Context context, String message, DialogInterface.OnDismissListener onDismissListener) {
	}

	/**
	 * Only densityDpi is returned, widened to float; the rest is logged. screenSize is the
	 * diagonal in pixels: 1080×2340 gives sqrt(1166400 + 5475600) ≈ 2577.2.
	 */
	public float getDPI() {
		Log.d(TAG, "getDPI");
		int widthPx = UtilityActivity.this.getResources().getDisplayMetrics().widthPixels;
		int heightPx = UtilityActivity.this.getResources().getDisplayMetrics().heightPixels;
		double screenSize = Math.sqrt(widthPx * widthPx + heightPx * heightPx);
		int densityDpi = UtilityActivity.this.getResources().getDisplayMetrics().densityDpi;
		float density = this.getResources().getDisplayMetrics().density;
		Log.d(TAG, "getDPI --- widthPx = " + widthPx);
		Log.d(TAG, "getDPI --- heightPx = " + heightPx);
		Log.d(TAG, "getDPI --- screenSize = " + screenSize);
		Log.d(TAG, "getDPI --- densityDpi = " + densityDpi);
		Log.d(TAG, "getDPI --- density = " + density);


		return densityDpi;
	}

	private int minModeId = 1;
	private int maxModeId = 1;

	public void setframeRate(int _frameRate) {
		Log.d(TAG, "setframeRate --- _frameRate = " + _frameRate + " --- Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);

		Log.d(TAG, "setframeRate End");
	}

	private void getModeIds() {
		Log.d(TAG, "getModeIds");
		Display.Mode[] modes;
		// From API level R the activity's own getDisplay is used; older versions read the default
		// display from WindowManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			modes = getDisplay().getSupportedModes();
		} else {
			WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			modes = display.getSupportedModes();
		}

		Log.d(TAG, "setframeRate --- modes.length = " + modes.length);
		for (int i = 0; i < modes.length; i++) {
			Log.d(TAG, "setframeRate M --- modes[i].getRefreshRate() = " + modes[i].getRefreshRate());
			Log.d(TAG, "setframeRate M --- modes[i].getModeId() = " + modes[i].getModeId());
		}

		// 按刷新率从高到低排序
		Arrays.sort(modes, new Comparator<Display.Mode>() {
			@Override
			public int compare(Display.Mode mode, Display.Mode t1) {
				// Sorts from high to low using whole-number refresh rates. For 60 and 120 it
				// returns 60 - 120 = -60, so 120 comes first. Rates such as 60.0 and 60.5 both
				// truncate to 60 and count as equal.
				return (int) t1.getRefreshRate() - (int) mode.getRefreshRate();
			}
		});

		for (int i = 0; i < modes.length; i++) {
			Log.d(TAG, "setframeRate M --- modes[i].getRefreshRate() = " + modes[i].getRefreshRate());
			Log.d(TAG, "setframeRate M --- modes[i].getModeId() = " + modes[i].getModeId());
		}

		// After the sort, the last entry has the lowest rate and the first the highest, so their
		// mode ids become the min and max.
		minModeId = modes[modes.length - 1].getModeId();
		maxModeId = modes[0].getModeId();
		Log.d(TAG, "setframeRate M --- minModeId = " + minModeId);
		Log.d(TAG, "setframeRate M --- maxModeId = " + maxModeId);
	}

	private WebView m_webView = null;
	private static boolean isInitAd = false;
	private FrameLayout m_layout = null;

	//用webView 显示网页
	public void ShowWebPage(final String webUrl) {
		Log.d(TAG, "ShowWebPage --- webUrl = " + webUrl);
		// WebView must be created and attached on the UI thread, so all the work runs inside
		// runOnUiThread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removing and destroying the old view before the new one is built keeps only one
				// page on the decor view.
				if (m_webView != null) {    // a new page replaces the one still open
					m_layout.removeView(m_webView);
					m_webView.destroy();
				}
				m_webView = new WebView(UtilityActivity.this);
				WebSettings webSettings = m_webView.getSettings();
				//以下设置是为了让页面自适应
				webSettings.setJavaScriptEnabled(true);// 支持js
				webSettings.setDefaultTextEncodingName("UTF-8");
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// js可以自动打开窗口
				webSettings.setUseWideViewPort(true);// 高宽适应屏幕
				webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
				webSettings.setDefaultFontSize(20);// 默认文字尺寸大小
				webSettings.setBuiltInZoomControls(true);// 支持缩放
				m_webView.setWebChromeClient(new WebChromeClient());
				m_webView.loadUrl(webUrl);

				Log.d(TAG, "setWebViewClient");
				m_webView.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						Log.d(TAG, "onPageStarted --- url = " + url);
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Log.d(TAG, "shouldOverrideUrlLoading--- url = " + url);
						// Returning true means the WebView does not handle the link itself;
						// showLoadUrl loads it into the same view, so links stay inside this
						// overlay.
						UtilityActivity.showLoadUrl(view, url);
						return true;
					}
				});

				FrameLayout.LayoutParams winParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				// The view is added to the window's decor FrameLayout at full size, so it covers
				// the Unity content until onKeyDown removes it.
				m_layout = (FrameLayout) UtilityActivity.this.getWindow().getDecorView();
				m_layout.addView(m_webView, winParams);
			}
		});
	}

	private static void showLoadUrl(WebView view, String url) {
		Log.d(TAG, "showLoadUrl --- url = " + url);
		Map<String, String> extraHeaders = new HashMap<String, String>();
		// Loads with an empty header map, which is the same as a plain loadUrl.
		view.loadUrl(url, extraHeaders);
	}

	public void logAction(String _str) {
		Log.d(TAG, "logAction --- _str = " + _str);
		// Accepts "type~json" or just "type". The JSON is only parsed so that a malformed one gets
		// logged; nothing else is done with it.
		String[] fields = _str.split("~");
		Log.d(TAG, "logAction --- fields.length = " + fields.length);
		String actionType, paramStr = "";
		if (2 == fields.length) {
			actionType = fields[0];
			paramStr = fields[1];
		} else if (1 == fields.length){
			actionType = fields[0];
		} else {
			actionType = "";
		}

		Log.d(TAG, "logAction --- actionTye = " + actionType);
		Log.d(TAG, "logAction --- paramStr = " + paramStr);

		if (paramStr == null || paramStr == "") {
			Log.d(TAG, "logAction paramJson is empty ");
		} else {
			try {
				new JSONObject(paramStr);    //参数，json格式
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d(TAG, "logAction --- e = " + e.getMessage());
			}
		}
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume 11");
		super.onResume();
		Log.d(TAG, "onResume 22");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes back in the page history first. Once there is no history left, the overlay is
		// removed, destroyed and cleared. Back is always consumed here, even without a page, so it
		// never reaches the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (m_webView != null) {
				if (m_webView.canGoBack()) {
					m_webView.goBack();
				}
				else {
					if (m_layout != null) {
						m_layout.removeView(m_webView);
						m_webView.destroy();
						m_webView = null;
					}
				}
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected String updateUnityCommandLineArguments(String cmdLine) {
		// The command line is passed on unchanged.
		return cmdLine;
	}
}
