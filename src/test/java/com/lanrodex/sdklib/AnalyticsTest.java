package com.lanrodex.sdklib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The analytics SDK keeps its app from its first start for the life of the process, so this runs
 * alone in its class (surefire gives each class its own process).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /** Whether the analytics SDK has stored the event for sending. */
    private static boolean stored(String event) {
        String db = RuntimeEnvironment.getApplication().getDatabasePath("ua.db").getPath();
        try (SQLiteDatabase ua = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY);
                Cursor row = ua.rawQuery("select 1 from __et where __e = ?", new String[] {event})) {
            return row.moveToFirst();
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Test
    public void analyticsEventIsSentWithItsParsedMapAndAWrongJsonOneIsNot() throws Exception {
        ActivityController<UtilityActivity> game = Robolectric.buildActivity(UtilityActivity.class).setup();
        Game.call("onEventObject", "level_up~{\"level\":3,\"hero\":\"knight\"}");
        Game.call("onEventObject", "bad_json~{level:");
        game.pause();
        Game.await(() -> stored("level_up"));
        assertTrue(stored("level_up"));
        assertFalse(stored("bad_json"));
        assertTrue(Game.logged("Android__Base__", "level=3"));
        assertTrue(Game.logged("Android__Base__", "hero=knight"));
        assertTrue(Game.logged("Android__Base__", "onEventObject --- e = org.json.JSONException"));
    }
}
