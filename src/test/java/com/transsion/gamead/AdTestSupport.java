/*
 * Gives ad tests a fresh ad SDK inside one process. resetAds puts the static singletons of the
 * SDK, its providers and the game core back to their starting values. startAds then initialises
 * the SDK against the test application. settle drains the SDK's single background thread and the
 * Robolectric main looper. Recorder implements both the reward and the banner listener and turns
 * each callback into a short word in one list, so a test can assert exactly which callbacks came
 * and in what order.
 */
package com.transsion.gamead;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.transsion.athena.AthenaTestSupport;
import com.transsion.gamead.proguard.FloatAdCache;
import com.transsion.gamecore.GameCoreTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import testutil.Statics;

/** Starts the ad SDK afresh for a test, and records what its listeners hear. */
public final class AdTestSupport {
    private AdTestSupport() {
    }

    /**
     * env and totalSwitch go straight into the builder, and settle afterwards lets the start-up
     * work that init queued finish before the test goes on.
     */
    public static void startAds(String env, boolean totalSwitch) throws Exception {
        resetAds();
        AdInitializer.init(new AdInitializer.Builder(RuntimeEnvironment.getApplication())
                .setEnv(env).setTotalSwitch(totalSwitch));
        settle();
    }

    /** Forgets the SDK's singletons, as a new process would start without them. */
    public static void resetAds() throws Exception {
        // Analytics and the game core are restarted before the ad singletons are cleared, because
        // the ad SDK's start-up relies on both of them.
        AthenaTestSupport.startAthena();
        GameCoreTestSupport.reset();
        Statics.reset(AdInitializer.class, "instance", null);
        Statics.reset(AdController.class, "instance", null);
        for (String provider : new String[]{"appOpenAd", "interstitialAd", "rewardAd", "nativeAd"}) {
            Statics.reset(AdProviders.class, provider, null);
        }
        Statics.reset(ActivityLifecycleObserver.class, "instance", null);
        Statics.reset(FloatAdCache.class, "instance", null);
        // The cache's fetching flag is cleared along with its instance, so the next cache starts
        // with no fetch marked as running.
        Statics.reset(FloatAdCache.class, "fetching", false);
    }

    /** Lets the SDK's background thread and the main thread run what they were given. */
    public static void settle() throws Exception {
        // Three rounds are run because a background task may post to the main thread, and that
        // handler may queue more background work. Each round waits for the background queue and
        // then runs everything that is due on the main looper.
        for (int i = 0; i < 3; i++) {
            GameCoreTestSupport.awaitBackground();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Records every callback as a short word. */
    public static class Recorder implements GameAdRewardShowListener, GameAdBannerListener {
        /**
         * This list is not synchronized, and a callback delivered off the main thread adds to it
         * from that thread.
         */
        public final List<String> heard = new ArrayList<>();

        @Override
        public void onAdLoaded() {
            heard.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode, String errorMessage) {
            heard.add("loadFailed " + errorCode);
        }

        @Override
        public void onShow() {
            // Records which thread the show callback ran on, so a test can tell a normal "show"
            // from one delivered off the main thread.
            heard.add(Looper.myLooper() == Looper.getMainLooper() ? "show" : "show off the main thread");
        }

        @Override
        public void onShowFailed(int errorCode, String errorMessage) {
            heard.add("showFailed " + errorCode);
        }

        @Override
        public void onClose() {
            heard.add("close");
        }

        @Override
        public void onClick() {
            heard.add("click");
        }

        @Override
        public void onAdImpression() {
            heard.add("impression");
        }

        @Override
        public void onUserEarnedReward(GameRewardItem rewardItem) {
            // For example, an amount of 10 with type "coin" is recorded as "reward 10 coin".
            heard.add("reward " + rewardItem.getAmount() + " " + rewardItem.getType());
        }

        @Override
        public void onAdClosed() {
            heard.add("closed");
        }

        @Override
        public void onAdOpened() {
            heard.add("opened");
        }
    }
}
