/*
 * Plays the game's side for the tests. It starts the game activity, calls bridge methods by name
 * and reads back what the bridge did from Robolectric's records. Replies are read from the log
 * under the tag UnitySendMessage. Started intents are popped one at a time, so each read consumes
 * the intent it returns.
 */
package com.lanrodex.sdklib;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** The game's side: starts the game activity as Android does and calls the bridge by name. */
final class Game {
    static UtilityActivity start() {
        // setup runs create, start, post-create, resume and visible, as a real launch would.
        return Robolectric.buildActivity(UtilityActivity.class).setup().get();
    }

    /** Calls a bridge method by name on UnityPlayer.currentActivity, as Unity does. */
    static Object call(String name, Object... args) throws Exception {
        // Walks from the runtime class up to Object, so inherited and private methods are found.
        // The first declared method with a matching name and argument count is the one called.
        for (Class<?> c = UnityPlayer.currentActivity.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    // An exception inside the bridge reaches the caller wrapped in
                    // InvocationTargetException.
                    return m.invoke(UnityPlayer.currentActivity, args);
                }
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    /** Replies that reached the game, "gameObject method message". */
    static List<String> replies() {
        return ShadowLog.getLogsForTag("UnitySendMessage").stream().map(l -> l.msg).toList();
    }

    static String lastReply() {
        List<String> replies = replies();
        // Returns null when nothing has been replied yet.
        return replies.isEmpty() ? null : replies.get(replies.size() - 1);
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    static Intent started() {
        // Pops the oldest intent not yet taken. It returns null once all have been read, which
        // tests use to show that nothing more was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds, for the bridge's own threads. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 300 rounds of 50 ms, about 15 seconds. It returns without failing on
        // timeout, so the caller must assert the condition itself.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Idling the main looper runs whatever the bridge's threads posted back to it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Installs QQ, or WeChat signed as the WeChat SDK checks, at this open SDK level. */
    static void install(String packageName, int wxSdkVersion) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The signature is the one the WeChat SDK compares against, read from the SDK's own class,
        // so the install passes that check.
        info.signatures = new Signature[] {
                new Signature((String) ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(Game.class.getClassLoader(),
                        "com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = new Bundle();
        // The bridge's WeChat version check compares against this level, as the customer-service
        // test shows.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", wxSdkVersion);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "PayEntry");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        // A launcher activity with a MAIN and LAUNCHER filter lets intent resolution find the
        // installed app.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Launcher");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }
}
