/*
 * Acts as a launch gate that shows a consent panel with agreement and privacy links before handing
 * off to UtilityActivity. onCreate inflates the layout, caches the decor view and the "tip_all"
 * panel, then calls showTips, which reads a stored first-enter flag through CommonUtil. When the
 * flag is "0", showTipsContent fills the text with clickable links, wires the agree and disagree
 * buttons to a callback, and rescales the panel once for the screen size. Agreeing stores "1" so
 * later launches skip straight ahead, and disagreeing finishes the activity. Link taps lay a
 * full-screen WebView over the decor view, and the back key walks its history before removing it.
 */
package com.lanrodex.sdklib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permissions.tools.CommonUtil;
import permissions.tools.ITipsResultCallback;
import permissions.tools.PermissionUtil;

public class PermissionUtilsActivity extends Activity {
    private static final String TAG = "Android__PUActivity__";
    /**
     * Request code passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 100;
    /**
     * Filled by checkAndRequestPermissions with the entries of mPermissionList that are not yet
     * granted; it starts empty for each activity instance.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();

    /**
     * Holds this activity once onCreate has run; ShowTipSize and ShowWebPage use it, so they need
     * onCreate to have set it first.
     */
    private Activity m_activity;
    /**
     * The window's decor view, which is a FrameLayout, so a WebView added here with MATCH_PARENT
     * covers the whole consent screen.
     */
    private FrameLayout m_layout;
    /**
     * Non-null only while a web page overlay is attached; onKeyDown uses this to decide between
     * web history, closing the overlay, or nothing.
     */
    private WebView m_webView;
    /**
     * Guards ShowTipSize, because each pass multiplies the current layout params, and a second
     * pass would scale the already scaled sizes again.
     */
    private boolean isShowTipSize = false;

    /**
     * Preference file and key used for the first-enter flag; the flag's values are compared as the
     * strings "0" and "1".
     */
    private static final String SAVE_FILE_NAME = "GameData";
    private static final String IS_FIRST_ENTER_GAME = "IsFirstEnterGame";

    public static final String permissionName_1 = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String permissionName_2 = "android.permission.READ_PHONE_STATE";
    public static final String permissionName_3 = "android.permission.RECORD_AUDIO";
    public static final String permissionName_4 = "android.permission.ACCESS_FINE_LOCATION";
    public static final String permissionName_5 = "android.permission.CAMERA";
    public static final String permissionName_6 = "android.permission.POST_NOTIFICATIONS";
    /**
     * Mutable static list shared by every instance; checkAndRequestPermissions checks exactly
     * these entries.
     */
    public static List<String> mPermissionList = new ArrayList<>(
            Arrays.asList(permissionName_1, permissionName_2, permissionName_3,
            permissionName_4, permissionName_6));

    /**
     * Opened in the WebView overlay by the three clickable spans built in showTipsContent.
     */
    public static final String userAgreementUrl = "https://h5.game.example/proto/user-agreement.html";
    public static final String privacyPolicyUrl = "https://h5.game.example/proto/privacy.html";
    public static final String childpPivacyPolicyUrl = "https://h5.game.example/proto/children-privacy.html";
    /**
     * The "tip_all" panel, made visible while consent is pending and hidden on agreement; it is
     * null-checked because the id lookup may find nothing.
     */
    private View m_tipsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // 避免重复启动
        if (!isTaskRoot()) {
            // Not being the task root while launched with MAIN plus LAUNCHER means an existing
            // task is being relaunched from the launcher, so this copy finishes and leaves that
            // task's current screen in front.
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                        Intent.ACTION_MAIN.equals(action)) {
                    Log.d(TAG, "To avoid restarting");
                    finish();
                    return;
                }
            }
        }


        // Any exception from inflation, view lookup or showTips is only logged, leaving the
        // activity open with whatever had been set up.
        try {
            setContentView(CPResourceUtil.getLayoutId(this, "permissions_tips_activity"));

            m_activity = this;
            m_layout = (FrameLayout) getWindow().getDecorView();
            m_tipsLayout = m_activity.findViewById(CPResourceUtil.getId(m_activity, "tip_all"));
            Log.d(TAG, "onCreate---" +" Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);

            // Runs only after m_activity and m_tipsLayout are assigned, since the tips code and
            // the size scaling read them.
            showTips();

        } catch (Exception e){
            Log.d(TAG, "OnCreat--- e = " + e);
        }
    }
    /**
     * Decides the launch path: the consent panel when isNeedShowTips is true, otherwise an
     * immediate jump to UtilityActivity.
     */
    private void showTips(){
        Log.d(TAG, "showTips");

        if (isNeedShowTips()){
            showTipsContent(new ITipsResultCallback() {
                @Override
                public void onResult(boolean isAgreed) {
                    Log.d(TAG, "showTips--- isAgreed = " + isAgreed);

                    if (isAgreed){
                        if (m_tipsLayout != null){
                            m_tipsLayout.setVisibility(View.GONE);
                        }

                        // Persisted before jumping so the next launch reads "1" and takes the else
                        // branch without showing the panel.
                        setIsFirstEnterGame(PermissionUtilsActivity.this, IS_FIRST_ENTER_GAME, "1");

                        jumpToMainActivity();
                    }else{
                        // On disagreement nothing is stored, so the flag stays "0" and the panel
                        // appears again on the next launch.
                        finish();
                    }
                }
            });
        } else {
            jumpToMainActivity();
        }
    }
    /**
     * Unlike showTips, this ignores the button result: either button stores "1" and proceeds to
     * UtilityActivity.
     */
    private void showTips_lowVersion(){
        Log.d(TAG, "showTips_lowVersion");

        String isFirstEnterGame = getIsFirstEnterGame(this, IS_FIRST_ENTER_GAME);
        if (isFirstEnterGame.equals("0")){
            showTipsContent(new ITipsResultCallback() {
                @Override
                public void onResult(boolean isAgreed) {
                    Log.d(TAG, "showTips--- isAgreed = " + isAgreed);

                    setIsFirstEnterGame(PermissionUtilsActivity.this, IS_FIRST_ENTER_GAME, "1");

                    jumpToMainActivity();
                }
            });
        } else {
            jumpToMainActivity();
        }
    }
    /**
     * True only when the stored value is exactly "0"; any other stored value, including "1", skips
     * the consent panel.
     */
    public boolean isNeedShowTips() {
        Log.d(TAG, "isNeedShowTips");

        String isFirst = getIsFirstEnterGame(PermissionUtilsActivity.this, IS_FIRST_ENTER_GAME);
        return isFirst.equals("0");
    }
    /**
     * Finishing after startActivity takes this screen off the back stack, so back from
     * UtilityActivity does not return here.
     */
    private void jumpToMainActivity(){
        Log.d(TAG, "jumpToMainActivity");

        Intent intent = new Intent(this, UtilityActivity.class);
        startActivity(intent);
        this.finish();
    }
    /**
     * Needs WRITE_EXTERNAL_STORAGE. If it is missing, the user is sent to the settings page
     * through PermissionPageManagement and this activity finishes. If it is granted, the flow
     * continues to UtilityActivity.
     */
    private void jumpToSetting(){
        Log.d(TAG, "jumpToSetting");

        if (!PermissionUtil.hasPermission(this, permissionName_1)){
            Log.d(TAG, "jumpToSetting  111");

            String message = getString(CPResourceUtil.getStringId(this, "permissions_tips_2"));
            // setCancelable(false) leaves the positive button as the only way to dismiss the
            // dialog.
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("前往授权", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionPageManagement.goToSetting(PermissionUtilsActivity.this);
                            finish();
                        }
                    })
                    .create()
                    .show();
        } else {
            Log.d(TAG, "jumpToSetting  222");

            jumpToMainActivity();
        }
    }
    /**
     * Collects every missing permission from mPermissionList and asks for them in one system
     * request. The answer arrives in onRequestPermissionsResult.
     */
    private void checkAndRequestPermissions() {
        Log.d(TAG, "checkAndRequestPermissions");

        if (mPermissionList == null) {
            jumpToMainActivity();
            return;
        }

        for (String permission : mPermissionList) {
            if (!PermissionUtil.hasPermission(this, permission)) {
                mNeedRequestPMSList.add(permission);
            }
        }

        // With nothing missing, no system prompt is shown and the flow moves on at once.
        if (mNeedRequestPMSList.size() == 0){
            jumpToMainActivity();
        }else {
            String[] array = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(array);
            ActivityCompat.requestPermissions(this, array, REQUEST_PERMISSIONS_CODE);
        }
    }
    /**
     * The grant results are not inspected, so the flow moves to UtilityActivity whether the user
     * allowed or denied the permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            jumpToMainActivity();
        }
    }

    //隐藏虚拟按键
    public void setHideVirtualKey() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        // Below API 28 the legacy system UI flags replace the current visibility outright. From
        // API 28, openFullScreenModel is used instead, which also sets the cutout mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    //全屏
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    //隐藏导航栏
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        } else {//刘海屏全屏显示
            openFullScreenModel();
        }
    }
    /**
     * ORs its flags onto the current system UI visibility, so flags already set are kept rather
     * than replaced.
     */
    public void openFullScreenModel() {
        //android 9.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // SHORT_EDGES lets the window draw into the display cutout area along the short screen
            // edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏导航栏
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN; //全屏
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }


    /**
     * Wraps the single key and value in a map because CommonUtil.saveSettingNote takes a map for
     * the GameData file.
     */
    public static void setIsFirstEnterGame(Context context, String strKey, String strValue){
        Log.d(TAG, "setIsFirstEnterGame --- key = " + strKey + " --- value = " + strValue);

        Map<String, String> mapDataNote = new HashMap<String, String>();
        mapDataNote.put(strKey, strValue);
        CommonUtil.saveSettingNote(context, SAVE_FILE_NAME, mapDataNote);
    }
    /**
     * Returns whatever CommonUtil stores for the key in GameData; callers compare it with "0".
     */
    public static String getIsFirstEnterGame(Context context, String strKey){
        String isFirstEnterGame = CommonUtil.getSettingNote(context, SAVE_FILE_NAME, strKey);

        Log.d(TAG, "getIsFirstEnterGame --- key = " + strKey + " --- isFirstEnterGame = " + isFirstEnterGame);

        return isFirstEnterGame;
    }
    /**
     * Shows the panel and builds its text from tips_content_1 through tips_content_6, with the
     * three link strings in between. Because TextView.append adds to the existing text, calling
     * this twice on the same layout would repeat the content. The callback gets false from the
     * disagree button and true from the agree button.
     */
    private void showTipsContent(ITipsResultCallback iTipsResultCallback)
    {
        Log.d(TAG, "showTipsContent");

        if (m_tipsLayout != null){
            m_tipsLayout.setVisibility(View.VISIBLE);
        }
        //用户协议替换成超链接
        SpannableString spbtn1 = new SpannableString(getString(CPResourceUtil.getStringId(this, "tips_content_click_1")));
        // The span covers the whole link string, from 0 to its length. SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps text appended after it from being pulled into the link.
        spbtn1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ShowWebPage(userAgreementUrl);

            }
            // Overrides the default link look with a fixed color and an underline.
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xffd8e7f8);
                ds.setUnderlineText(true); //加上下划线
            }
        }, 0, spbtn1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //隐私政策替换成超链接
        SpannableString spbtn2 = new SpannableString(getString(CPResourceUtil.getStringId(this, "tips_content_click_2")));
        spbtn2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ShowWebPage(privacyPolicyUrl);

            }
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xffd8e7f8);//设置字体颜色
                ds.setUnderlineText(true); //加上下划线
            }
        }, 0,spbtn2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //儿童隐私政策替换成超链接
        SpannableString spbtn3 = new SpannableString(getString(CPResourceUtil.getStringId(this, "tips_content_click_3")));
        spbtn3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ShowWebPage(childpPivacyPolicyUrl);

            }
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xffd8e7f8);
                ds.setUnderlineText(true); //加上下划线
            }
        }, 0,spbtn3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The order of these appends sets the reading order: two plain parts, agreement link,
        // plain text, privacy link, plain text, children's privacy link, then two closing parts.
        TextView contentTextView = findViewById(CPResourceUtil.getId(this, "contentTextView"));
        contentTextView.append(getString(CPResourceUtil.getStringId(this, "tips_content_1")));
        contentTextView.append(getString(CPResourceUtil.getStringId(this, "tips_content_2")));
        contentTextView.append(spbtn1);
        contentTextView.append(getString(CPResourceUtil.getStringId(this, "tips_content_3")));
        contentTextView.append(spbtn2);
        contentTextView.append(getString(CPResourceUtil.getStringId(this, "tips_content_4")));
        contentTextView.append(spbtn3);
        contentTextView.append(getString(CPResourceUtil.getStringId(this, "tips_content_5")));
        contentTextView.append(getString(CPResourceUtil.getStringId(this, "tips_content_6")));



        //使超链接可以点击
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());


        // Both buttons just relay the choice to the callback; what happens next is decided by the
        // caller, such as showTips.
        Button cancel = findViewById(CPResourceUtil.getId(PermissionUtilsActivity.this, "disagreeBtn"));
        Button enter = findViewById(CPResourceUtil.getId(PermissionUtilsActivity.this, "agreeBtn"));

        cancel.setClickable(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "disagreeBtn");

                if (iTipsResultCallback != null)
                    iTipsResultCallback.onResult(false);
            }
        });

        enter.setClickable(true);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "agreeBtn");

                if (iTipsResultCallback != null)
                    iTipsResultCallback.onResult(true);
            }
        });


        // Runs after the panel is visible and wired, so the views whose sizes it reads already
        // exist.
        ShowTipSize();
    }
    /**
     * Rescales the panel's views from a 1280x720 design to the actual screen, once per activity
     * instance.
     */
    private void ShowTipSize(){

        Log.d(TAG, "ShowTipSize --- isShowTipSize = " + isShowTipSize
                + " --- this.getResources().getConfiguration().orientation = " + this.getResources().getConfiguration().orientation);

        if (isShowTipSize){
            return;
        }

        try {
            int widthPx = 0;
            int heightPx = 0;
            // In landscape the display size is used as is. In portrait, width and height are
            // swapped so widthPx is still the long side. Any other orientation leaves both at 0,
            // which makes both scales 0.
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                widthPx = m_activity.getResources().getDisplayMetrics().widthPixels;
                heightPx = m_activity.getResources().getDisplayMetrics().heightPixels;

            }else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                widthPx = m_activity.getResources().getDisplayMetrics().heightPixels;
                heightPx = m_activity.getResources().getDisplayMetrics().widthPixels;
            }


            Log.d(TAG, "ShowTipSize --- widthPx = " + widthPx);
            Log.d(TAG, "ShowTipSize --- heightPx = " + heightPx);


            // 以1280x720为基准缩放
            float widthScale = (float) widthPx / 1280;
            // Example: a 2400x1080 screen gives widthScale = 2400/1280 = 1.875 and heightScale =
            // 1080/720 = 1.5, so a 600 px tip_all width becomes (int)(600 * 1.875 + 0.5) = 1125;
            // the + 0.5f rounds positive values to the nearest int.
            float heightScale = (float) heightPx / 720;


            {// tip_all
                View tip_all = m_activity.findViewById(CPResourceUtil.getId(m_activity, "tip_all"));
                // Width follows widthScale and height follows heightScale. Only the left and right
                // padding are scaled, so top and bottom padding keep their layout values.
                tip_all.getLayoutParams().width = (int) (tip_all.getLayoutParams().width * widthScale + 0.5f);
                tip_all.getLayoutParams().height = (int) (tip_all.getLayoutParams().height * heightScale + 0.5f);

                tip_all.setPadding((int) (tip_all.getPaddingLeft() * widthScale + 0.5f) ,tip_all.getPaddingTop(),
                        (int) (tip_all.getPaddingRight() * widthScale + 0.5f) , tip_all.getPaddingBottom());

                Log.d(TAG, "ShowTipSize --- tip_all.getLayoutParams().width = " + tip_all.getLayoutParams().width);
                Log.d(TAG, "ShowTipSize --- tip_all.getLayoutParams().height = " + tip_all.getLayoutParams().height);
            }

            {// interval_1
                View interval_1 = m_activity.findViewById(CPResourceUtil.getId(m_activity, "interval_1"));
                interval_1.getLayoutParams().height = (int) (interval_1.getLayoutParams().height * heightScale + 0.5f);

                Log.d(TAG, "ShowTipSize --- interval_1.getLayoutParams().height = " + interval_1.getLayoutParams().height);
            }
            {// contentTextView
                View contentTextView = m_activity.findViewById(CPResourceUtil.getId(m_activity, "contentTextView"));
                contentTextView.getLayoutParams().height = (int) (contentTextView.getLayoutParams().height * heightScale + 0.5f);

                Log.d(TAG, "ShowTipSize --- contentTextView.getLayoutParams().height = " + contentTextView.getLayoutParams().height);
            }
            {// interval_2
                View interval_2 = m_activity.findViewById(CPResourceUtil.getId(m_activity, "interval_2"));
                // The top padding is scaled with widthScale, not heightScale.
                interval_2.setPadding( interval_2.getPaddingLeft(), (int) (interval_2.getPaddingTop() * widthScale + 0.5f)  ,
                        interval_2.getPaddingRight(),interval_2.getPaddingBottom());
            }
            {// disagreeBtn
                View disagreeBtn = m_activity.findViewById(CPResourceUtil.getId(m_activity, "disagreeBtn"));
                // Both button dimensions use heightScale, so each button keeps its designed aspect
                // ratio; for example, 200x80 at scale 1.5 becomes 300x120.
                disagreeBtn.getLayoutParams().width = (int) (disagreeBtn.getLayoutParams().width * heightScale + 0.5f);
                disagreeBtn.getLayoutParams().height = (int) (disagreeBtn.getLayoutParams().height * heightScale + 0.5f);

                Log.d(TAG, "ShowTipSize --- disagreeBtn.getLayoutParams().width = " + disagreeBtn.getLayoutParams().width);
                Log.d(TAG, "ShowTipSize --- disagreeBtn.getLayoutParams().height = " + disagreeBtn.getLayoutParams().height);
            }
            {// interval_3
                View interval_3 = m_activity.findViewById(CPResourceUtil.getId(m_activity, "interval_3"));
                // Only the horizontal gap between the two buttons follows widthScale.
                interval_3.getLayoutParams().width = (int) (interval_3.getLayoutParams().width * widthScale + 0.5f);
                Log.d(TAG, "ShowTipSize --- interval_3.getLayoutParams().width = " + interval_3.getLayoutParams().width);
            }
            {// agreeBtn
                View agreeBtn = m_activity.findViewById(CPResourceUtil.getId(m_activity, "agreeBtn"));
                agreeBtn.getLayoutParams().width = (int) (agreeBtn.getLayoutParams().width * heightScale + 0.5f);
                agreeBtn.getLayoutParams().height = (int) (agreeBtn.getLayoutParams().height * heightScale + 0.5f);

                Log.d(TAG, "ShowTipSize --- agreeBtn.getLayoutParams().width = " + agreeBtn.getLayoutParams().width);
                Log.d(TAG, "ShowTipSize --- agreeBtn.getLayoutParams().height = " + agreeBtn.getLayoutParams().height);
            }


            // Set only when every view was scaled. If a lookup throws partway, the flag stays
            // false, and the views already changed keep their new sizes.
            isShowTipSize = true;
        }
        catch (Exception e){
            // A missing view id, for example, makes findViewById return null, and the resulting
            // exception ends up here and is logged.
            Log.d(TAG, "ShowTipSize --- e = " + e.toString());
        }
    }

    /**
     * Builds a fresh WebView for the given URL on the UI thread and lays it over the whole decor
     * view. The new view is stored in m_webView so the back key can navigate or close it.
     */
    public void ShowWebPage(final String webUrl)
    {
        Log.d(TAG, "ShowWebPage --- webUrl = " + webUrl);

        m_activity.runOnUiThread(new Runnable() {
            public void run() {

                m_webView = new WebView(m_activity);

                WebSettings webSettings = m_webView.getSettings();
                // JavaScript is enabled, and scripts may open windows without a user gesture.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("UTF-8");
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

                // Together these lay out the page at its viewport width and then zoom out so it
                // fits the screen width.
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);

                webSettings.setDefaultFontSize(20);

                // 设置出现缩放工具
                webSettings.setBuiltInZoomControls(true);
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

                        showLoadUrl(view, url);
                        return true;
                    }
                });

                // MATCH_PARENT inside the decor FrameLayout makes the page cover the consent panel
                // until back removes it.
                FrameLayout.LayoutParams lay = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                m_layout.addView(m_webView,lay);
            }
        });
    }
    /**
     * Loads the URL with an empty header map, so no extra request headers are sent.
     */
    private void showLoadUrl (WebView view, String url){
        Log.d(TAG, "showLoadUrl --- url = " + url);

        Map extraHeaders = new HashMap();
        view.loadUrl(url, extraHeaders);
    }
    /**
     * Converts pixels to dp with rounding. For example, 300 px at density 3.0 gives 300 / 3 + 0.5
     * = 100.5, which becomes 100.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * Rounds the display density to the nearest int. For example, 2.75 gives 3 and 1.5 gives 2, so
     * fractional densities lose precision.
     */
    public static int getDensity(Context context){
        float density =  context.getResources().getDisplayMetrics().density;// 获取当前手机的像素密度（1个dp对应几个px）
        return (int) (density + 0.5f);

    }

    /**
     * Back is always consumed here, so it never closes this activity. With an overlay open, it
     * first steps back through the page history and then removes the overlay.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(m_webView != null){
                if(m_webView.canGoBack()){
                    m_webView.goBack();
                }else{
                    if (m_layout != null){
                        // The view is detached from the decor view before destroy, so no destroyed
                        // WebView stays in the hierarchy.
                        m_layout.removeView(m_webView);
                        m_webView.destroy();

                        // Clearing the field makes later back presses do nothing but consume the
                        // key, and lets ShowWebPage start a new overlay.
                        m_webView = null;
                    }
                }
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
