/*
 * Tests the script-facing CCBridge calls inside a started AppActivity: the first analytics event,
 * the auto-loaded slots, the native banner, the interstitial, the reward video and the toast. Each
 * test resets the ad SDK and analytics, builds the activity against a local SdkServer, and
 * settles. Calls are then made from a separate thread, as the game script makes them, and results
 * are read from log lines tagged "CWD", the view tree and the latest toast.
 */
package org.cocos2dx.javascript;

import static com.transsion.gamead.AdTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.anythink.banner.api.ATBannerView;
import com.transsion.athena.AthenaTestSupport;
import com.transsion.gamead.AdTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class CCBridgeTest {
    private SdkServer server;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start(0);
        System.setProperty("game.sdk.host", server.url());
        // Ad singletons and analytics are reset before the activity is built, because the
        // activity's start-up initialises them.
        AdTestSupport.resetAds();
        AthenaTestSupport.resetAthena();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        settle();
    }

    @After
    public void tearDown() {
        // Closes any banner a test left open before the server stops.
        CCBridge.closeNativeBanner();
        server.stop();
    }

    /** Runs the call as the game script does: from its own thread. */
    private static void fromScript(Runnable call) throws Exception {
        // join waits for the call itself, and settle then runs what the call posted to the
        // background thread and the main looper.
        Thread script = new Thread(call);
        script.start();
        script.join();
        settle();
    }

    private static List<String> cwdLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CWD")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Depth-first search of the view tree that returns the first view of the given type, or null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void closeOverlay() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Takes the last child of the decor view as the interstitial's overlay and clicks its
        // child at index 1 to close it.
        ViewGroup overlay = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        overlay.getChildAt(1).performClick();
    }

    @Test
    public void startStoresTheSdkFirstEvent() throws Exception {
        // The stored game_sdk_trigger event is checked by its element_type and result_status
        // together.
        JSONObject first = new JSONObject(AthenaTestSupport.stored("game_sdk_trigger").getData());
        assertEquals("channel start", first.getString("element_type") + " " + first.getString("result_status"));
    }

    @Test
    public void initLoadsTheAutoSlots() throws Exception {
        // Slots 3 and 6 are loaded during start-up, with no script call.
        assertTrue(cwdLog().containsAll(List.of("slot 3: ready", "slot 6: ready")));
    }

    @Test
    public void nativeBannerShowsUntilClosed() throws Exception {
        fromScript(CCBridge::showNativeBanner);
        assertNotNull(find(activity.getWindow().getDecorView(), ATBannerView.class));
        assertTrue(cwdLog().contains("slot 1: shown"));

        // closeNativePatch1 removes the banner that showNativeBanner added.
        fromScript(CCBridge::closeNativePatch1);
        assertNull(find(activity.getWindow().getDecorView(), ATBannerView.class));
    }

    @Test
    public void interstitialShowsAndCloses() throws Exception {
        fromScript(CCBridge::showNativeInterstitial);
        closeOverlay();
        // The log itself is the assert message, so a failure shows what was logged.
        assertTrue(cwdLog().toString(), cwdLog().containsAll(List.of("slot 3: shown", "slot 3: closed")));
    }

    @Test
    public void rewardVideoGrantsItsReward() throws Exception {
        fromScript(CCBridge::showRewardVideo);
        assertTrue(cwdLog().containsAll(List.of("slot 6: shown", "slot 6: completed, reward granted")));
    }

    @Test
    public void toastSaysPlayFail() throws Exception {
        fromScript(CCBridge::toast);
        assertEquals("play fail", ShadowToast.getTextOfLatestToast());
    }
}
