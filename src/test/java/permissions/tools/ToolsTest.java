/*
 * Checks the helpers in permissions.tools: CommonUtil's stored settings, month boundaries, toasts,
 * dialogs, version and screen queries and pseudo-unique id; PermissionHelper's request sequence;
 * and TipsDialog's consent dialog. PermissionHelper asks for its permissions one at a time, each
 * with its own request code, and moves on only when onRequestPermissionsResult reports a grant. A
 * denial leads to an explanation dialog when the system would show a rationale, or otherwise to a
 * dialog that can open the app's settings page. The helper's listener, recorded in events, runs
 * after the sequence ends whether the last answer was a grant, a refusal or a return from
 * settings. TipsDialog's two text links open the configured pages in a WebView, and each of its
 * buttons reports the user's choice once.
 */
package permissions.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrodex.sdklib.UtilityActivity;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * The application context is used where no activity is needed, such as stored settings and
     * version lookups.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for every test, so this list starts empty in each one.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Converts through the default zone so the result compares directly with LocalDate.now, which
     * uses the same zone.
     */
    private static LocalDateTime time(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
    }

    @Test
    public void settingNotesKeepOtherKeysAndDefaultToZero() {
        // The second save merges into the stored notes: "b" is overwritten while "a" stays.
        CommonUtil.saveSettingNote(app, "Notes", Map.of("a", "1", "b", "2"));
        CommonUtil.saveSettingNote(app, "Notes", Map.of("b", "3"));
        assertEquals("1", CommonUtil.getSettingNote(app, "Notes", "a"));
        assertEquals("3", CommonUtil.getSettingNote(app, "Notes", "b"));
        // A key that was never saved reads as "0", not null.
        assertEquals("0", CommonUtil.getSettingNote(app, "Notes", "c"));
    }

    @Test
    public void monthStartAndEndAreMidnightsOfThisMonthsFirstAndLastDays() {
        LocalDate today = LocalDate.now();
        assertEquals(today.withDayOfMonth(1).atStartOfDay(), time(CommonUtil.getCurrentMonthStartTime()));
        // The end of the month is the start of its last day, not the end of that day; in a 30-day
        // month it is midnight on the 30th.
        assertEquals(today.withDayOfMonth(today.lengthOfMonth()).atStartOfDay(), time(CommonUtil.getCurrentMonthEndTime()));
        // Both predicates follow the calendar date, so on the 1st isMonthStartTime is true and on
        // the last day isLastDayOfMonth is true.
        assertEquals(today.getDayOfMonth() == 1, CommonUtil.isMonthStartTime());
        assertEquals(today.getDayOfMonth() == today.lengthOfMonth(), CommonUtil.isLastDayOfMonth());
    }

    @Test
    public void toastVersionScreenAndBuildId() {
        Activity game = Robolectric.buildActivity(UtilityActivity.class).setup().get();
        CommonUtil.showToast(game, "saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        CommonUtil.showNormalDialog(game, "updated");
        assertEquals("updated", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Version code and name come back as strings read from the app's package info.
        assertEquals("1", CommonUtil.getVersionCode(app));
        assertEquals("1.0", CommonUtil.getVersionName(app));
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, CommonUtil.getScreenWidth(game));
        assertEquals(metrics.heightPixels, CommonUtil.getScreenHeight(game));
        // TipsDialog measures the screen separately from CommonUtil, and both must agree with the
        // display metrics.
        assertEquals(metrics.widthPixels, TipsDialog.getScreenWidth(game));
        assertEquals(metrics.heightPixels, TipsDialog.getScreenHeight(game));
        String id = CommonUtil.getPesudoUniqueID();
        assertEquals(15, id.length());
        // The id is 15 characters and starts with "35" followed by the last digit of the board
        // name's length and of the brand name's length; a 12-character board name gives 2 as the
        // third character.
        assertEquals("35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10, id.substring(0, 4));
    }

    private PermissionHelper helper(Activity activity) {
        PermissionHelper helper = new PermissionHelper(activity);
        // Each time the listener is called it appends "done", so counting entries shows how often
        // the sequence ended.
        helper.setOnApplyPermissionListener(() -> events.add("done"));
        return helper;
    }

    /**
     * Reads only the first permission of the last request, because the helper asks for one at a
     * time.
     */
    private static String asked(Activity activity) {
        return shadowOf(activity).getLastRequestedPermission().requestCode + " "
                + shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
    }

    @Test
    public void permissionHelperAsksOneAtATimeAndEndsWithItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper helper = helper(activity);
        helper.applyPermissions();
        // Before any answer the first request is READ_PHONE_STATE with code 101.
        assertEquals("101 " + Manifest.permission.READ_PHONE_STATE, asked(activity));
        String[] order = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
        // Request codes follow the permission, not the order: phone state 101, storage 100,
        // location 102 and camera 103.
        int[] codes = {101, 100, 102, 103};
        for (int i = 0; i < order.length; i++) {
            assertEquals(codes[i] + " " + order[i], asked(activity));
            assertTrue(events.isEmpty());
            // The grant is set on the application first so the helper's own permission check
            // agrees with the result it is handed.
            shadowOf(activity.getApplication()).grantPermissions(order[i]);
            helper.onRequestPermissionsResult(codes[i], new String[] {order[i]}, new int[] {PackageManager.PERMISSION_GRANTED});
        }
        // The listener runs only once, after the last permission is granted, not after each one.
        assertEquals(List.of("done"), events);
        assertTrue(helper.isAllRequestedPermissionGranted());

        // With every permission already granted, running the sequence again reaches the listener
        // at once.
        helper.applyPermissions();
        assertEquals(List.of("done", "done"), events);
    }

    @Test
    public void permissionHelperExplainsADenialOrSendsToSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper helper = helper(activity);
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // When the system would show a rationale, a denial brings up the explanation dialog rather
        // than the settings one.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(phone[0], true);
        helper.onRequestPermissionsResult(101, phone, denied);
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("游戏需要读取手机信息的权限来标识您的身份", shadowOf(explain).getMessage());
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, which is when the permission is
        // requested again.
        ShadowLooper.idleMainLooper();
        assertEquals("101 " + phone[0], asked(activity));

        // Without a rationale, the denial leads to the dialog pointing the user to the settings
        // window.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(phone[0], false);
        helper.onRequestPermissionsResult(101, phone, denied);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请在打开的窗口的权限中开启通讯录权限，以正常使用本游戏", shadowOf(settings).getMessage());
        // Declining to go to settings ends the sequence, so the listener runs.
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("done"), events);

        helper.onRequestPermissionsResult(103, new String[] {Manifest.permission.CAMERA}, denied);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting the camera dialog opens the app's details settings page for a result.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // A result coming back from settings ends the sequence again, whatever its request code
        // and result.
        helper.onActivityResult(12345, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("done", "done"), events);
    }

    @Test
    public void consentDialogLinksOpenTheConfiguredPagesAndEachButtonReportsOnce() {
        String privacy = Config.privacyPolicyUrl;
        // A null first argument leaves the privacy policy URL as it was; only the terms URL
        // changes.
        TipsDialog.setHttpUrl(null, "https://h5.game.example/terms-v2.html");
        assertEquals(privacy, Config.privacyPolicyUrl);
        Activity game = Robolectric.buildActivity(UtilityActivity.class).setup().get();
        TipsDialog.showDialog(game, true, agreed -> events.add("agreed " + agreed));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's views come from layout resources looked up by name at runtime through
        // CPResourceUtil.
        TextView text = dialog.findViewById(CPResourceUtil.getId(game, "contentTextView"));
        assertTrue(text.getText().toString().contains("仔细阅读《用户协议》和《隐私政策》"));
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // One link for the user agreement and one for the privacy policy are expected in that
        // order.
        assertEquals(2, links.length);
        links[0].onClick(text);
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The page opens in a WebView added as the last child of the activity's decor view.
        WebView page = (WebView) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals("https://h5.game.example/terms-v2.html", shadowOf(page).getLastLoadedUrl());

        dialog.findViewById(CPResourceUtil.getId(game, "agreeBtn")).performClick();
        // Agreeing closes the dialog; a second dialog is shown to check the disagree button on its
        // own.
        assertFalse(dialog.isShowing());
        TipsDialog.showDialog(game, true, agreed -> events.add("agreed " + agreed));
        ShadowDialog.getLatestDialog().findViewById(CPResourceUtil.getId(game, "disagreeBtn")).performClick();
        // Each button reports exactly once: agree with true, disagree with false.
        assertEquals(List.of("agreed true", "agreed false"), events);
    }
}
