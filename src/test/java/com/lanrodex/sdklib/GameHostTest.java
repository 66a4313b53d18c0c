/*
 * Runs UtilityActivity and MfrMessageActivity under Robolectric and checks how they drive the
 * embedded UnityPlayer, start the SDKs and relay push clicks. The player's side is checked through
 * log messages under the tag UnityPlayer, counted exactly by playerLogs. The first test walks one
 * activity through its whole lifecycle and feeds configuration, focus, memory, key and touch
 * events in between. The others check that a launcher start that is not the task root finishes at
 * once, that Game.start brings up analytics, push and QQ, and that a push click starts
 * PermissionUtilsActivity only when no game activity is alive.
 */
package com.lanrodex.sdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lanrodex.sdklib.umeng.MfrMessageActivity;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameHostTest {

    /**
     * Counts exact matches, not prefixes, so "onKeyDown 24" and "onKeyDown 4" are never confused;
     * a count of 1 also proves that a call was not forwarded twice.
     */
    private static long playerLogs(String text) {
        return ShadowLog.getLogsForTag("UnityPlayer").stream()
                .filter(l -> l.msg.equals(text)).count();
    }

    @Test
    public void hostsThePlayerAndForwardsLifecycleAndInput() {
        // setup() runs create, start and resume, which is why onStart and onResume are each
        // expected once before any other input.
        ActivityController<UtilityActivity> controller = Robolectric.buildActivity(UtilityActivity.class).setup();
        UtilityActivity activity = controller.get();
        assertTrue(UnityPlayer.currentActivity == activity);
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertEquals(1, playerLogs("onStart"));
        assertEquals(1, playerLogs("onResume"));

        // The current configuration is copied so that only the orientation differs;
        // configurationChange then delivers it to onConfigurationChanged, and the player is
        // expected to log the orientation's int value.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(turned);
        assertEquals(1, playerLogs("configurationChanged " + Configuration.ORIENTATION_PORTRAIT));
        activity.onWindowFocusChanged(true);
        // RUNNING_LOW must not reach the player and RUNNING_CRITICAL must, so the threshold for
        // lowMemory lies between these two trim levels.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(0, playerLogs("lowMemory"));
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertEquals(1, playerLogs("lowMemory"));
        assertEquals(1, playerLogs("windowFocusChanged true"));

        // Keys and touches go to the player, whose answer says whether they were consumed.
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // A false result here means the player did not consume the volume key, so the system can
        // still handle it.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
        assertEquals(1, playerLogs("onKeyDown " + KeyEvent.KEYCODE_VOLUME_UP));
        // This constructor makes an ACTION_MULTIPLE event that carries the characters "ab";
        // dispatchKeyEvent is expected to pass it to the player's injectEvent and return the
        // player's false.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0)));
        assertEquals(1, ShadowLog.getLogsForTag("UnityPlayer").stream().filter(l -> l.msg.startsWith("injectEvent")).count());
        long now = SystemClock.uptimeMillis();
        // A single down event at (1,1) with no meta state is enough to check forwarding of the
        // action value.
        assertFalse(activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertEquals(1, playerLogs("onTouchEvent " + MotionEvent.ACTION_DOWN));
        // Back is the bridge's own: consumed even with no page open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // Once the player reports it has unloaded, the activity goes to the background instead of
        // finishing.
        activity.onUnityPlayerUnloaded();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        controller.pause().stop().destroy();
        assertEquals(1, playerLogs("onPause"));
        assertEquals(1, playerLogs("onStop"));
        assertEquals(1, playerLogs("destroy"));
    }

    @Test
    public void aSecondLauncherStartThatIsNotTheRootFinishes() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<UtilityActivity> controller = Robolectric.buildActivity(UtilityActivity.class, launcher);
        // Marking the activity as not the task root before create makes the launcher intent a
        // second start, which onCreate ends with finish().
        shadowOf(controller.get()).setIsTaskRoot(false);
        assertTrue(controller.create().get().isFinishing());

        controller = Robolectric.buildActivity(UtilityActivity.class, launcher);
        // The same launcher intent without setIsTaskRoot(false) must not finish, which shows the
        // root check is what decides.
        assertFalse(controller.create().get().isFinishing());
    }

    @Test
    public void startsAnalyticsPushAndQQ() throws InterruptedException {
        // Clearing the field first shows that Game.start fills it; Tencent.createInstance returns
        // null unless setIsPermissionGranted(true) came first, so consent must be given before the
        // QQ instance is made.
        GameConstants.mTencent = null;
        Game.start();
        assertTrue(UMConfigure.getInitStatus());
        assertNotNull(GameConstants.mTencent);
        // Push registration finishes asynchronously, so the test waits for its closing log line
        // before checking the earlier ones.
        Game.await(() -> Game.logged("Android__Push__", "registerDevicePush --- end"));
        assertTrue(Game.logged("Android__Push__", "注册成功"));
        assertTrue(Game.logged("PushAgent", "onAppStart"));
        assertTrue(Game.logged("Android__Push__", "miRegId = null"));
    }

    @Test
    public void pushClickStartsTheGameOnlyWhenItIsNotRunning() {
        // The relay reads the push message as JSON from the "body" extra; msg_id m1 is what it is
        // expected to log.
        Intent click = new Intent().putExtra("body", "{\"msg_id\":\"m1\",\"body\":{\"title\":\"t\"}}");
        ActivityController<UtilityActivity> game = Robolectric.buildActivity(UtilityActivity.class).setup();
        MfrMessageActivity relay = Robolectric.buildActivity(MfrMessageActivity.class, click).setup().get();
        assertTrue(relay.isFinishing());
        // While a game activity is alive the relay only logs the message and finishes, starting
        // nothing.
        assertNull(Game.started());
        assertTrue(Game.logged("Android__MfrMessageA", "m1"));

        // With the game destroyed, the same click must start PermissionUtilsActivity, the entry
        // point that leads back into the game.
        game.pause().stop().destroy();
        relay = Robolectric.buildActivity(MfrMessageActivity.class, click).setup().get();
        assertTrue(relay.isFinishing());
        assertEquals(PermissionUtilsActivity.class.getName(), Game.started().getComponent().getClassName());

        // Opened with no message, the relay waits for one to come as a new intent.
        ActivityController<MfrMessageActivity> waiting = Robolectric.buildActivity(MfrMessageActivity.class).setup();
        // Without a message the relay stays open; newIntent then delivers one and the relay
        // handles it and finishes.
        assertFalse(waiting.get().isFinishing());
        waiting.newIntent(click);
        assertTrue(waiting.get().isFinishing());
    }
}
