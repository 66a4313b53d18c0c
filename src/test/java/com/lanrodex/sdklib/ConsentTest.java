/*
 * Runs the consent screen that the launcher intent opens and checks its text, its links and how it
 * scales to the screen. It also checks the agree and disagree paths, the stored first-start flag,
 * and the web page overlay that the game activity shares. Screen sizes come from Robolectric
 * qualifiers: dp times the xhdpi density of 2 gives pixels, so w640dp-h360dp is 1280x720 px.
 */
package com.lanrodex.sdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class ConsentTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Checks that the manifest's launcher is the consent activity, then runs that activity through
     * create, start and resume.
     */
    private PermissionUtilsActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PermissionUtilsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionUtilsActivity.class, intent).setup().get();
    }

    private static View view(Activity activity, String name) {
        return activity.findViewById(CPResourceUtil.getId(activity, name));
    }

    /**
     * Reads the stored first-start flag, which the tests below expect to be 0 until the user
     * agrees and 1 after.
     */
    private static String gameData() {
        return PermissionUtilsActivity.getIsFirstEnterGame(RuntimeEnvironment.getApplication(), "IsFirstEnterGame");
    }

    @Test
    public void firstStartShowsScaledConsentAndAgreeOpensTheGame() {
        PermissionUtilsActivity activity = launch();
        TextView text = (TextView) view(activity, "contentTextView");
        assertTrue(text.getText().toString().contains("《用户协议》（点击查看）《隐私政策》《儿童隐私保护指引》"));
        // There is one clickable span per linked document, three in all.
        assertEquals(3, ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class).length);
        // 1280x720 px design on a 1280x720 px screen at xhdpi: scale 1, so the px sizes stay.
        assertEquals(800, view(activity, "tip_all").getLayoutParams().width);
        assertEquals(View.VISIBLE, view(activity, "tip_all").getVisibility());

        // Agreeing stores 1, starts the game activity and finishes the consent screen.
        view(activity, "agreeBtn").performClick();
        assertEquals("1", gameData());
        assertEquals(UtilityActivity.class.getName(), Game.started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-xhdpi")
    public void consentScalesFromTheDesignSize() {
        PermissionUtilsActivity activity = launch();
        // 1920x1080 px: width scale 1.5 and height scale 1.5.
        assertEquals(1200, view(activity, "tip_all").getLayoutParams().width);
        // Each size is its design value times 1.5, so a height of 560 becomes 840 and a padding of
        // 40 becomes 60.
        assertEquals(840, view(activity, "tip_all").getLayoutParams().height);
        assertEquals(60, view(activity, "tip_all").getPaddingLeft());
        // The buttons and spacers scale the same way: 200 to 300, 80 to 120, 100 to 150 and 20 to
        // 30.
        assertEquals(300, view(activity, "agreeBtn").getLayoutParams().width);
        assertEquals(120, view(activity, "disagreeBtn").getLayoutParams().height);
        assertEquals(150, view(activity, "interval_3").getLayoutParams().width);
        assertEquals(30, view(activity, "interval_2").getPaddingTop());
    }

    @Test
    public void disagreeFinishesAndStoresNothingAndALaterStartGoesStraightOn() {
        PermissionUtilsActivity activity = launch();
        // Disagreeing finishes the screen without starting anything and leaves the flag at 0.
        view(activity, "disagreeBtn").performClick();
        assertTrue(activity.isFinishing());
        assertNull(Game.started());
        assertEquals("0", gameData());

        // With the flag already at 1, a new launch hides the tips and goes straight to the game.
        PermissionUtilsActivity.setIsFirstEnterGame(app, "IsFirstEnterGame", "1");
        activity = launch();
        assertEquals(View.GONE, view(activity, "tip_all").getVisibility());
        assertEquals(UtilityActivity.class.getName(), Game.started().getComponent().getClassName());
    }

    @Test
    public void policyLinkLaysAPageOverTheScreenAndBackStepsOutOfIt() throws Exception {
        PermissionUtilsActivity activity = launch();
        TextView text = (TextView) view(activity, "contentTextView");
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // The second link opens the privacy policy page.
        links[1].onClick(text);
        assertPageStepsBack(activity, PermissionUtilsActivity.privacyPolicyUrl);

        // The game activity lays its pages over the screen in the same way when the game calls
        // ShowWebPage.
        Activity game = Game.start();
        Game.call("ShowWebPage", "https://h5.game.example/news.html");
        assertPageStepsBack(game, "https://h5.game.example/news.html");
    }

    private static void assertPageStepsBack(Activity activity, String url) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The page is added last to the decor view, so it is the top child.
        WebView page = (WebView) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // A link inside the page loads in the same view, and both pages enter its history.
        shadowOf(page).pushEntryToHistory(url);
        // Returning true means the WebView does not load the link itself, because the client has
        // already loaded it into the same page.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url + "#next"));
        assertEquals(url + "#next", shadowOf(page).getLastLoadedUrl());
        // The shadow's history is filled by hand so that the back key has an earlier entry to step
        // to.
        shadowOf(page).pushEntryToHistory(url + "#next");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back steps back inside the page, which stays on top. The second back, with
        // nothing further back, removes the page.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(page, decor.getChildAt(decor.getChildCount() - 1));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertNull(page.getParent());
    }

    @Test
    public void fullScreenAndDensityHelpers() {
        PermissionUtilsActivity activity = launch();
        // Makes the window full screen, lays the content into the display cutout and hides the
        // navigation bar in sticky immersive mode.
        activity.setHideVirtualKey();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, lp.layoutInDisplayCutoutMode);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                ui & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        // At xhdpi the density is 2, so px2dip halves: 300 px is 150 dp, and 1 px is 0.5 dp,
        // rounded to 1 rather than 0.
        assertEquals(2, PermissionUtilsActivity.getDensity(activity));
        assertEquals(150, PermissionUtilsActivity.px2dip(activity, 300));
        assertEquals(1, PermissionUtilsActivity.px2dip(activity, 1));
    }
}
