/*
 * Checks that GameAnalytics passes its events to Athena, with the app key taken from
 * configuration. The app key is filled in asynchronously, so the tests poll for it before
 * asserting. One test checks that a missing meta-data bundle does not stop Athena from starting.
 * Another opens TransparentActivity with extras and checks the app launch and the stored pull-up
 * event.
 */
package com.transsion.game.analytics;

import static com.transsion.athena.AthenaTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.transsion.athena.AthenaTestSupport;
import com.transsion.athena.data.Track;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameAnalyticsTest {
    @Before
    public void setUp() throws Exception {
        AthenaTestSupport.resetAthena();
    }

    /**
     * Submits an empty task to BackgroundExecutor, then polls the app key up to 100 times at 20 ms
     * intervals, about 2 s in all, until it is non-null.
     */
    private static void awaitAppKey() throws Exception {
        BackgroundExecutor.execute(() -> { });
        for (int i = 0; i < 100 && GameAnalytics.getInstance().appKey == null; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void tracksCustomAndSdkEventsThroughAthenaWithTheConfigAppKey() throws Exception {
        // In test mode the app key resolves to test_app_key; the same init without setTest gives
        // sample_app_key further down.
        GameAnalytics.init(new GameAnalytics.Builder(RuntimeEnvironment.getApplication()).setTest(true));
        awaitAppKey();
        assertEquals("test_app_key", GameAnalytics.getInstance().appKey);

        // The strings after the action are stored as numbered params, so "easy", the second one,
        // lands in param2. The event is stored as game_custom along with the app key.
        GameAnalytics.tracker("level_start", "1", "easy");
        Bundle bundle = new Bundle();
        bundle.putString("element_type", "banner");
        // A Bundle goes out as a game_sdk_trigger event, and its keys are copied into the data.
        GameAnalytics.tracker(bundle);

        JSONObject custom = new JSONObject(stored("game_custom").getData());
        assertEquals("level_start", custom.getString("action"));
        assertEquals("test_app_key", custom.getString("appkey"));
        assertEquals("easy", custom.getString("param2"));
        assertEquals("banner", new JSONObject(stored("game_sdk_trigger").getData()).getString("element_type"));

        GameAnalytics.init(new GameAnalytics.Builder(RuntimeEnvironment.getApplication()));
        awaitAppKey();
        assertEquals("sample_app_key", GameAnalytics.getInstance().appKey);
    }

    @Test
    public void appWithoutMetaDataStillStartsAthena() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Removes the meta-data bundle from the app's package info in Robolectric's package
        // manager.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;

        GameAnalytics.init(new GameAnalytics.Builder(app).setTest(true));
        GameAnalytics.tracker("level_start", "1", "easy");

        assertNotNull(stored("game_custom"));
    }

    @Test
    public void transparentActivityOpensTheAppAndTracksThePullUp() throws Exception {
        // pkg names the target package; floatId reappears as element_id in the stored event.
        Intent intent = new Intent().putExtra("pkg", "com.other.game").putExtra("floatId", "7").putExtra("imgUrl", "http://img");

        Activity activity = Robolectric.buildActivity(TransparentActivity.class, intent).create().get();

        // The activity finishes itself during create, after starting the Cocos AppActivity.
        assertTrue(activity.isFinishing());
        assertEquals("org.cocos2dx.javascript.AppActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Track pullUp = stored("game_sdk_trigger");
        assertNotNull(pullUp);
        JSONObject fields = new JSONObject(pullUp.getData());
        // The pull-up is recorded as successful, with floatId "7" as the element id.
        assertEquals("success", fields.getString("result_status"));
        assertEquals("7", fields.getString("element_id"));
    }
}
