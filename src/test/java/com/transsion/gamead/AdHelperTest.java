/*
 * Drives AdHelper's banner, interstitial, rewarded, native and app-open ads inside a Robolectric
 * activity. A local SdkServer answers the SDK's network calls, and its URL is passed in as a
 * system property. Each format's listener callbacks are recorded as strings and compared in order.
 * Full-screen ads are closed by clicking the Button in the top view of the decor, and foreground
 * returns are simulated through both the activity and the process lifecycle. Further tests cover
 * the master switch, blank unit ids and the analytics events that each format stores.
 */
package com.transsion.gamead;

import static com.transsion.gamead.AdTestSupport.settle;
import static com.transsion.gamead.AdTestSupport.startAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.transsion.athena.AthenaTestSupport;
import com.transsion.athena.data.Track;
import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamecore.GameCoreInitializer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;
import testutil.Statics;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    /**
     * Started on port 0, so it picks any free port.
     */
    private SdkServer server;
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * Collects each callback as a string, such as "loaded" or "showFailed -3", in the order they
     * arrive.
     */
    private final AdTestSupport.Recorder recorder = new AdTestSupport.Recorder();

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start(0);
        // Set before startAds in each test, so the SDK reaches the local server.
        System.setProperty("game.sdk.host", server.url());
        // setup() drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Presses the Close button of the full-screen stand-in ad on top of the activity. */
    private void closeFullScreenAd() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Takes the decor's last child as the overlay the full-screen ad added, and clicks every
        // Button inside it.
        ViewGroup overlay = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (overlay.getChildAt(i) instanceof Button) overlay.getChildAt(i).performClick();
        }
    }

    private static void waitSeconds(int seconds) {
        // Advances the main looper's clock, so posted delays and retries run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void sdkStartRunsTheCoreMobileAdsAndPush() throws Exception {
        Statics.reset(AdInitializer.class, "instance", null);
        // Before init, AdInitializer.get throws NullPointerException.
        assertThrows(NullPointerException.class, AdInitializer::get);
        startAds("release", true);
        // The first log line under the PUSH_ tag reports that push initialisation completed.
        assertTrue(ShadowLog.getLogsForTag("PUSH_").get(0).msg.contains("init complete"));
        assertEquals(0, AdManager.getInstallerType());
    }

    @Test
    public void subIdGivenToTheBuilderIsOnTheEvents() throws Exception {
        AdTestSupport.resetAds();
        AdInitializer.init(new AdInitializer.Builder(RuntimeEnvironment.getApplication()).setEnv("test").setSubId("sub-7"));
        settle();
        // The subId from the builder shows up as sub_id on the stored game_sdk_trigger event.
        assertEquals("sub-7", new JSONObject(AthenaTestSupport.stored("game_sdk_trigger").getData()).getString("sub_id"));
    }

    @Test
    public void bannerShowsInItsContainerAndCloses() throws Exception {
        startAds("test", true);
        AdHelper.showBanner(activity, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM), recorder);
        settle();

        // The banner is placed in banner_ad_container and fires loaded, then impression.
        ViewGroup container = activity.findViewById(R.id.banner_ad_container);
        assertNotNull(container.findViewById(R.id.banner_ad));
        assertEquals(Arrays.asList("loaded", "impression"), recorder.heard);

        AdHelper.closeBanner(activity);
        // closeBanner removes the banner view but leaves the container in place.
        assertNull(container.findViewById(R.id.banner_ad));
    }

    @Test
    public void closeBeforeAnyShowLeavesTheNextShowWorking() throws Exception {
        startAds("test", true);
        // Closing with no banner shown must not stop the next showBanner from loading and showing.
        AdHelper.closeBanner(activity);
        AdHelper.showBanner(activity, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM), recorder);
        settle();
        assertEquals(Arrays.asList("loaded", "impression"), recorder.heard);
    }

    @Test
    public void interstitialShowsOnlyOnceLoaded() throws Exception {
        startAds("test", true);
        AdHelper.showInterstitial(activity, recorder);
        settle();
        // Showing before any load fails with -3.
        assertTrue(recorder.heard.contains("showFailed -3"));

        recorder.heard.clear();
        AdHelper.loadInterstitial(activity, recorder);
        settle();
        AdHelper.showInterstitial(activity, recorder);
        settle();
        // close is reported only once the overlay's button is clicked, so the sequence ends with
        // close after impression.
        closeFullScreenAd();
        assertEquals(Arrays.asList("loaded", "show", "impression", "close"), recorder.heard);
    }

    @Test
    public void interstitialShowWhenLoadedShowsAfterItsLoad() throws Exception {
        startAds("test", true);
        AdHelper.showInterstitialWhenLoaded(activity, recorder);
        settle();
        // showInterstitialWhenLoaded loads first and then shows without a second call.
        assertTrue(recorder.heard.containsAll(Arrays.asList("show", "impression")));
    }

    @Test
    public void rewardedAdGrantsItsReward() throws Exception {
        startAds("test", true);
        AdHelper.loadReward(activity, recorder);
        settle();
        AdHelper.showReward(activity, recorder);
        settle();
        closeFullScreenAd();
        // The reward, 1 coin, arrives after the impression and before close.
        assertEquals(Arrays.asList("loaded", "show", "impression", "reward 1 coin", "close"), recorder.heard);

        recorder.heard.clear();
        AdHelper.showRewardWhenLoaded(activity, recorder);
        settle();
        assertTrue(recorder.heard.contains("reward 1 coin"));
    }

    @Test
    public void rewardedAdThatFailsToShowIsDroppedAndTheNextOneLoads() throws Exception {
        startAds("test", true);
        AdHelper.loadReward(activity, recorder);
        settle();
        // Showing on a finished activity fails with code 1; the failed ad is dropped and a
        // replacement loads by itself, which gives the second "loaded".
        activity.finish();
        AdHelper.showReward(activity, recorder);
        settle();
        assertEquals(Arrays.asList("loaded", "showFailed 1", "loaded"), recorder.heard);
    }

    @Test
    public void testDeviceIdsReachTheAdService() throws Exception {
        AdTestSupport.resetAds();
        // The device's own ANDROID_ID is listed among the test ids, so AdRequest reports this
        // device as a test device.
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        AdInitializer.init(new AdInitializer.Builder(RuntimeEnvironment.getApplication()).setEnv("test")
                .setTestDeviceIds(Arrays.asList("other-device", androidId)));
        assertTrue(new AdRequest.Builder().build().isTestDevice(activity));
    }

    @Test
    public void nativeAdBindsIntoTheContainerAndCloses() throws Exception {
        startAds("test", true);
        GameNativeAdView container = new GameNativeAdView(activity);
        activity.setContentView(container);
        LinearLayout layout = new LinearLayout(activity);
        TextView title = new TextView(activity);
        TextView body = new TextView(activity);
        Button action = new Button(activity);
        ImageView icon = new ImageView(activity);
        MediaView media = new MediaView(activity);
        TextView price = new TextView(activity);
        TextView store = new TextView(activity);
        RatingBar rating = new RatingBar(activity);
        // Every view gets a generated id so that the binder can find it inside the layout.
        for (View view : new View[]{title, body, action, icon, media, price, store, rating}) {
            view.setId(View.generateViewId());
            layout.addView(view);
        }
        GameNativeAdViewBinder binder = new GameNativeAdViewBinder.Builder(layout).titleId(title.getId())
                .descriptionId(body.getId()).callToActionId(action.getId()).iconId(icon.getId()).mediaId(media.getId())
                .priceId(price.getId()).storeId(store.getId()).ratingId(rating.getId()).build();

        AdHelper.loadNative(recorder);
        settle();
        AdHelper.showNative(container, binder, recorder);
        settle();

        // Title and call-to-action text come from the local server's sample native ad; price is
        // bound but left invisible.
        assertEquals("Sample ad for test-native", title.getText().toString());
        assertEquals("Install", action.getText().toString());
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.INVISIBLE, price.getVisibility());
        // The container holds exactly one child, the bound ad view; closeNative removes it.
        assertEquals(1, container.getChildCount());
        action.performClick();
        AdHelper.closeNative();
        assertEquals(0, container.getChildCount());
        // The click is recorded between impression and close.
        assertEquals(Arrays.asList("loaded", "show", "impression", "click", "close"), recorder.heard);
    }

    /** The app goes to the background and comes back: the activity and the process say so. */
    private void returnToTheFront() throws Exception {
        // The process lifecycle is driven by hand next to the activity, so that both report
        // background and then foreground.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        controller.pause().stop();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        controller.start().resume();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        settle();
    }

    @Test
    public void appOpenAdShowsOnReturnToTheFrontOnlyWhileEnabled() throws Exception {
        startAds("test", true);
        // showAppOpen only loads at this point; the ad appears later as an extra child of the
        // decor when the app returns to the front.
        AdHelper.showAppOpen(10, recorder);
        settle();
        assertEquals(Arrays.asList("loaded"), recorder.heard);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int before = decor.getChildCount();

        AdHelper.enableAppOpen(false);
        returnToTheFront();
        // While app-open is disabled, returning to the front adds no view.
        assertEquals(before, decor.getChildCount());

        AdHelper.enableAppOpen(true);
        returnToTheFront();
        assertEquals(before + 1, decor.getChildCount());
    }

    @Test
    public void totalSwitchOffFailsEveryCallWithMinusFour() throws Exception {
        // The false switch turns every ad format off, so each of the seven calls fails with -4.
        startAds("test", false);
        AdHelper.showBanner(activity, null, recorder);
        AdHelper.loadInterstitial(activity, recorder);
        AdHelper.showInterstitial(activity, recorder);
        AdHelper.loadReward(activity, recorder);
        AdHelper.showReward(activity, recorder);
        AdHelper.loadFloat(activity, recorder);
        AdHelper.showFloat(activity, null, recorder);
        settle();
        assertEquals(7, recorder.heard.size());
        for (String heard : recorder.heard) {
            assertTrue(heard, heard.endsWith(" -4"));
        }
    }

    @Test
    public void loadsWithoutAUnitIdFail() throws Exception {
        startAds("test", true);
        Statics.setField(GameCoreInitializer.get(), "bannerUnitId", "");
        Statics.setField(GameCoreInitializer.get(), "nativeUnitId", "");
        AdHelper.showBanner(activity, null, recorder);
        // With a blank banner unit id the failure, -2, is reported at once, before any settle.
        assertEquals(Arrays.asList("loadFailed -2"), recorder.heard);

        recorder.heard.clear();
        AdHelper.loadNative(recorder);
        settle();
        // Three waits of 31 s on the looper clock give timed reloads 93 s in total. After that
        // only one loadFailed 1 has been reported in all.
        for (int retry = 0; retry < 3; retry++) {
            waitSeconds(31);
            settle();
        }
        assertEquals(Arrays.asList("loadFailed 1"), recorder.heard);
    }

    @Test
    public void eachFormatReportsItsAnalyticsEvent() throws Exception {
        startAds("test", true);
        // GameAnalytics is initialised so that ad events are stored with target, action and result
        // fields.
        GameAnalytics.init(new GameAnalytics.Builder(RuntimeEnvironment.getApplication()).setTest(true));
        AdHelper.loadReward(activity, recorder);
        AdHelper.showBanner(activity, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT), recorder);
        settle();

        List<String> seen = new ArrayList<>();
        for (Track track : AthenaTestSupport.storedEvents()) {
            JSONObject fields = new JSONObject(track.getData());
            // Only ad events carry target. A missing result becomes an empty string, hence the
            // trailing space in "banner userShow ".
            if (fields.has("target")) {
                seen.add(fields.getString("target") + " " + fields.getString("action") + " " + fields.optString("result"));
            }
        }
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("reward load 1", "banner userShow ", "banner load 1", "banner show 1")));
    }
}
