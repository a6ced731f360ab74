/*
 * Drives each ad manager under Robolectric against one activity. A builder sets context, ad id,
 * limit and param. The listener records every callback as "event param" in heard, and settle runs
 * pending work. The tests then check heard, the decor's views or the log. Callback order matters,
 * because most checks compare heard as a whole list.
 */
package com.dalvilix.wd.topon.manager;

import static com.transsion.gamead.AdTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdView;
import com.dalvilix.utils.ResourceUtils;
import com.dalvilix.wd.listener.WAdListener;
import com.transsion.gamead.AdTestSupport;
import com.transsion.gamead.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

/** Native graphics: the float ad decodes its cached image file. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {
    private Activity activity;
    /**
     * Callbacks in arrival order, for example "ready 3" then "show 3".
     */
    private final List<String> heard = new ArrayList<>();
    private final WAdListener listener = new WAdListener() {
        @Override
        public void onAdReady(int param) {
            heard.add("ready " + param);
        }

        @Override
        public void onAdFailed(int param, String message) {
            // Only the text before the first comma is kept, so a check can match "failed 9
            // 9999993" or "failed 3 errorCode:3001" whatever follows.
            heard.add("failed " + param + " " + message.split(",")[0]);
        }

        @Override
        public void onAdClick(int param) {
            heard.add("click " + param);
        }

        @Override
        public void onAdShow(int param) {
            heard.add("show " + param);
        }

        @Override
        public void onAdClose(int param) {
            heard.add("close " + param);
        }

        @Override
        public void onAdComplete(int param) {
            heard.add("complete " + param);
        }
    };

    @Before
    public void setUp() throws Exception {
        // setup runs create, start and resume, so the window's decor view exists for the lookups
        // below.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ViewGroup decor() {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    private TextView title() {
        // null when no native ad layout is in the window; the pending-load test relies on this.
        return decor().findViewById(ResourceUtils.getViewId(activity, "native_ad_title"));
    }

    private View adView() {
        View view = title();
        // Climbs from the title to the enclosing ATNativeAdView. A native ad must be showing, or
        // the climb reaches null and throws.
        while (!(view instanceof ATNativeAdView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private void closeOverlay() {
        // Takes the decor's last child as the overlay that an interstitial or reward ad put on
        // screen, and clicks that overlay's second child to close it.
        ViewGroup overlay = (ViewGroup) decor().getChildAt(decor().getChildCount() - 1);
        overlay.getChildAt(1).performClick();
    }

    @Test
    public void bannerWithAnEmptyIdLogsInsteadOfCrashing() throws Exception {
        // -1 is the limit every test passes except the two daily-limit tests, which pass 1.
        BannerManager banner = new BannerManager.Builder().setContext(activity).setAdId("").setLimit(-1).setParam(11).build();
        banner.setListener(listener);
        // An empty banner id still returns true; no callback follows, only the log line checked
        // below.
        assertTrue(banner.showAd());
        settle();
        assertTrue(heard.isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BannerManager");
        // The last line logged under the BannerManager tag says the empty id stopped the banner's
        // setup.
        assertEquals("mAdId为空，'Banner广告'初始化失败", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void interstitialAndRewardShowAndClose() throws Exception {
        InterstitialManager interstitial = new InterstitialManager.Builder().setContext(activity).setAdId("inter-id").setLimit(-1).setParam(3).build();
        interstitial.setListener(listener);
        RewardManager reward = new RewardManager.Builder().setContext(activity).setAdId("reward-id").setLimit(-1).setParam(6).build();
        reward.setListener(listener);
        // Settling before the first show lets both ads load; the reward reports ready first.
        settle();
        assertTrue(interstitial.showAd());
        settle();
        closeOverlay();
        assertTrue(reward.showAd());
        settle();
        closeOverlay();
        // A reward reports complete before close; the interstitial reports no complete.
        assertEquals(List.of("ready 6", "ready 3", "show 3", "close 3", "show 6", "complete 6", "close 6"), heard);
        interstitial.destroyAd();
        reward.destroyAd();
    }

    @Test
    public void nativeFormatsRenderTheirLayoutsAndClose() throws Exception {
        NativeBannerManager nativeBanner = new NativeBannerManager.Builder().setContext(activity).setAdId("nb_native-banner").setLimit(-1).setParam(2).build();
        nativeBanner.setListener(listener);
        assertTrue(nativeBanner.showAd());
        settle();
        // The title ends with the ad id minus its "nb_" prefix; the same holds below for "np_" and
        // "ni_".
        assertEquals("Sample native ad native-banner", title().getText().toString());
        nativeBanner.closeBanner();
        nativeBanner.destroyAd();

        NativePatchManager patch = new NativePatchManager.Builder().setContext(activity).setAdId("np_native-patch").setLimit(-1).setParam(5).build();
        patch.setListener(listener);
        assertTrue(patch.showAd());
        settle();
        assertEquals("Sample native ad native-patch", title().getText().toString());
        patch.closePatch();
        patch.destroyAd();

        NativeInterstitialManager nativeInterstitial = new NativeInterstitialManager.Builder().setContext(activity).setAdId("ni_native-inter").setLimit(-1).setParam(7).build();
        nativeInterstitial.setListener(listener);
        assertTrue(nativeInterstitial.showAd());
        settle();
        assertEquals("Sample native ad native-inter", title().getText().toString());
        decor().findViewById(ResourceUtils.getViewId(activity, "iv_close")).performClick();
        nativeInterstitial.destroyAd();
        // Native formats report ready and close, but no show.
        assertEquals(List.of("ready 2", "close 2", "ready 5", "close 5", "ready 7", "close 7"), heard);
    }

    @Test
    public void floatManagerShowsTheSdkFloatAd() throws Exception {
        SdkServer server = SdkServer.start(0);
        // HostEnv.getHost reads this property first, so the SDK talks to the local server whatever
        // env startAds passes.
        System.setProperty("game.sdk.host", server.url());
        try {
            AdTestSupport.startAds("test", true);
            FloatManager floatAd = new FloatManager.Builder().setContext(activity).setAdId("float-id").setLimit(-1).setParam(8).build();
            floatAd.setListener(listener);
            // The float ad loads from the server, so this keeps settling until "ready 8" arrives.
            com.transsion.gamecore.GameCoreTestSupport.awaitTrue(() -> {
                settle();
                return heard.contains("ready 8");
            });
            assertTrue(floatAd.showAd());
            settle();
            assertNotNull(activity.findViewById(R.id.float_ad));
            floatAd.closeBanner();
            floatAd.destroyAd();
            // containsAll rather than equals, because further events may arrive; the assertion
            // message prints heard on failure.
            assertTrue(heard.toString(), heard.containsAll(List.of("ready 8", "show 8")));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void dailyLimitRefusesTheSecondShowOfTheDay() throws Exception {
        // With a limit of 1, the first show of the day passes.
        InterstitialManager interstitial = new InterstitialManager.Builder().setContext(activity).setAdId("limited-id").setLimit(1).setParam(9).build();
        interstitial.setListener(listener);
        assertTrue(interstitial.showAd());
        settle();
        closeOverlay();
        // The second show returns false and reports failed with code 9999993.
        assertFalse(interstitial.showAd());
        assertEquals("failed 9 9999993", heard.get(heard.size() - 1));
    }

    @Test
    public void dailyLimitRefusesTheSecondRewardVideoOfTheDay() throws Exception {
        RewardManager reward = new RewardManager.Builder().setContext(activity).setAdId("limited-reward").setLimit(1).setParam(10).build();
        reward.setListener(listener);
        settle();
        assertTrue(reward.showAd());
        settle();
        closeOverlay();
        settle();
        assertFalse(reward.showAd());
        assertEquals("failed 10 9999993", heard.get(heard.size() - 1));
        // The refused show grants no reward, so complete arrives exactly once.
        assertEquals(1, heard.stream().filter("complete 10"::equals).count());
    }

    @Test
    public void destroyDropsAPendingShowAndALaterShowStillWorks() throws Exception {
        AutoInterstitialManager auto = new AutoInterstitialManager.Builder().setContext(activity).setAdId("auto_inter-id").setLimit(-1).setParam(12).build();
        auto.setListener(listener);
        settle();
        assertTrue(auto.showAd());
        // Destroying right after showAd, before settle, drops that show: only the earlier "ready
        // 12" is heard.
        auto.destroyAd();
        settle();
        assertEquals(List.of("ready 12"), heard);

        // The manager still works after destroyAd, and the new show is heard.
        assertTrue(auto.showAd());
        settle();
        assertEquals(List.of("ready 12", "show 12"), heard);
    }

    @Test
    public void closeAndDestroyStopPendingLoadsAndRotation() throws Exception {
        NativePatchManager patch = new NativePatchManager.Builder().setContext(activity).setAdId("np_native-patch").setLimit(-1).setParam(5).build();
        patch.setListener(listener);
        assertTrue(patch.showAd());
        // Closing before settle stops the pending native load, so no title is ever rendered.
        patch.closePatch();
        BannerManager banner = new BannerManager.Builder().setContext(activity).setAdId("banner-id").setLimit(-1).setParam(11).build();
        banner.setListener(listener);
        assertTrue(banner.showAd());
        banner.closeBanner();
        settle();
        assertNull(title());

        NativeBannerManager nativeBanner = new NativeBannerManager.Builder().setContext(activity).setAdId("nb_native-banner").setLimit(-1).setParam(2).build();
        nativeBanner.setListener(listener);
        assertTrue(nativeBanner.showAd());
        assertTrue(patch.showAd());
        settle();
        nativeBanner.destroyAd();
        patch.destroyAd();
        // Eleven seconds of main-looper time let any rotation timer fire; after destroyAd nothing
        // more is heard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        settle();
        // "close 5" comes from the earlier closePatch; the destroyed ads report only their loads.
        assertEquals(List.of("close 5", "ready 2", "ready 5"), heard);
    }

    @Test
    public void zeroWidthShowsNativeAdsAtTheScreenWidth() throws Exception {
        // The meta-data key ends in the param: param 13 reads native_banner_size_13, here "0*50",
        // meaning width 0 and height 50.
        Bundle meta = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        meta.putString("native_banner_size_13", "0*50");
        meta.putString("native_patch_size_14", "0*50");
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        NativeBannerManager nativeBanner = new NativeBannerManager.Builder().setContext(activity).setAdId("nb_native-banner").setLimit(-1).setParam(13).build();
        assertTrue(nativeBanner.showAd());
        settle();
        // A width of 0 becomes the display's width in pixels.
        assertEquals(screenWidth, adView().getLayoutParams().width);
        nativeBanner.closeBanner();

        NativePatchManager patch = new NativePatchManager.Builder().setContext(activity).setAdId("np_native-patch").setLimit(-1).setParam(14).build();
        assertTrue(patch.showAd());
        settle();
        // The patch gets the same width from its own key, native_patch_size_14.
        assertEquals(screenWidth, adView().getLayoutParams().width);
    }

    @Test
    public void loadFailureFromTheAdServiceReachesTheListener() throws Exception {
        // Unlike the banner, an empty interstitial id reaches the ad service, whose failure
        // arrives as "errorCode:3001".
        InterstitialManager interstitial = new InterstitialManager.Builder().setContext(activity).setAdId("").setLimit(-1).setParam(3).build();
        interstitial.setListener(listener);
        assertTrue(interstitial.showAd());
        settle();
        assertEquals(List.of("failed 3 errorCode:3001"), heard);
    }
}
