/*
 * Drives the game activity under Robolectric through a list of named calls and prints what each
 * one changed. run starts the SDK server, publishes its address in game.sdk.host, builds
 * AppActivity and passes each name to call. call runs the name on its own thread and waits for it,
 * then settles and prints; closeFullScreenAd then taps the Close button of any overlay left on
 * top. The logged index and the listener's heard list are shared between calls, and print advances
 * or empties them so that each report shows only what is new.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.transsion.gamead.AdHelper;
import com.transsion.gamead.AdTestSupport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/**
 * The program's start (README): AppActivity under Robolectric, with the SDK's stand-in server on
 * this machine, then the calls named in -Dcalls (comma-separated), each made as the game script
 * makes it, printing what it did. CCBridge's methods go by their names; the SDK's own example
 * calls are AdHelper.showBanner, AdHelper.closeBanner, AdHelper.showInterstitialWhenLoaded,
 * AdHelper.showRewardWhenLoaded, AdHelper.showFloatWhenLoaded and AdHelper.closeFloat.
 * A full-screen ad that a call shows is closed with its Close button before the next call.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    /**
     * Used when -Dcalls is not set; any name without the "AdHelper." prefix must be a public
     * static method of CCBridge that takes no arguments.
     */
    private static final String DEFAULT_CALLS = "showNativeBanner,closeNativeBanner,showNativeInterstitial,"
            + "showNativeInterstitial2,showRewardVideo,closeNativePatch,showNativeInterstitial3,showNativePatch,"
            + "closeNativePatch1,showNativePatch1,toast,AdHelper.showBanner,AdHelper.closeBanner,"
            + "AdHelper.showInterstitialWhenLoaded,AdHelper.showRewardWhenLoaded,AdHelper.showFloatWhenLoaded,"
            + "AdHelper.closeFloat";

    private Activity activity;
    /**
     * Index of the first ShadowLog entry not yet printed.
     */
    private int logged;
    /** Hears what the SDK tells an AdHelper call. */
    private final AdTestSupport.Recorder listener = new AdTestSupport.Recorder();

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port; url() then gives the address actually bound.
        SdkServer server = SdkServer.start(0);
        // Set before the activity is built, so anything that reads game.sdk.host during setup sees
        // this server.
        System.setProperty("game.sdk.host", server.url());
        System.out.println("SDK stand-in server at " + server.url());
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AdTestSupport.settle();
        print("start");
        for (String call : System.getProperty("calls", DEFAULT_CALLS).split(",")) {
            call(call.trim());
        }
        // Runs on the test thread, not on a script thread as in call, and before the server stops.
        CCBridge.closeNativeBanner();
        server.stop();
    }

    private void call(String name) throws Exception {
        // join only waits for the call itself to return; anything it posts to the main looper runs
        // later, in the settle loop.
        Thread script = new Thread(() -> {
            try {
                if (name.startsWith("AdHelper.")) {
                    adHelper(name.substring("AdHelper.".length()));
                } else {
                    // getMethod finds only public methods with no parameters; an unknown name
                    // throws NoSuchMethodException, which is printed as "cannot call", and the run
                    // moves on to the next name.
                    CCBridge.class.getMethod(name).invoke(null);
                }
            } catch (Exception e) {
                System.out.println("  cannot call " + name + ": " + e);
            }
        });
        script.start();
        script.join();
        // Twenty rounds of settle with 50 ms sleeps, at least one second in all, let delayed
        // answers land before print.
        for (int i = 0; i < 20; i++) {
            AdTestSupport.settle();
            Thread.sleep(50);
        }
        print(name);
        // Comes after print, so the overlay is listed under "on screen" before it is closed.
        closeFullScreenAd();
    }

    private void adHelper(String name) {
        // Full width, wrapped height, pinned to the bottom edge.
        ViewGroup.LayoutParams bottom = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        switch (name) {
            case "showBanner": AdHelper.showBanner(activity, bottom, listener); break;
            case "closeBanner": AdHelper.closeBanner(activity); break;
            case "showInterstitialWhenLoaded": AdHelper.showInterstitialWhenLoaded(activity, listener); break;
            case "showRewardWhenLoaded": AdHelper.showRewardWhenLoaded(activity, listener); break;
            case "showFloatWhenLoaded": AdHelper.showFloatWhenLoaded(activity, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), listener); break;
            case "closeFloat": AdHelper.closeFloat(activity); break;
            default: System.out.println("  no such AdHelper call: " + name);
        }
    }

    /** What the ad wrapper and the SDK logged since the last call, the toast, and what is on screen. */
    private void print(String call) {
        System.out.println(call + ":");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = logged; i < logs.size(); i++) {
            ShadowLog.LogItem item = logs.get(i);
            // Only "CWD" lines are printed, but logged still moves past every entry.
            if (item.tag.equals("CWD")) {
                System.out.println("  ad wrapper: " + item.msg);
            }
        }
        logged = logs.size();
        if (!listener.heard.isEmpty()) {
            System.out.println("  listener: " + String.join(", ", listener.heard));
            // Emptied so that the next report lists only new events.
            listener.heard.clear();
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            // Reset so that one toast is not reported again after later calls.
            ShadowToast.reset();
        }
        System.out.println("  on screen: " + describe(activity.getWindow().getDecorView()));
    }

    private static String describe(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        // With nothing matched, the result is "no ad"; otherwise the trailing space is trimmed.
        return sb.length() == 0 ? "no ad" : sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        String type = view.getClass().getSimpleName();
        // Matches on the simple class name only; the walk still goes into the children of a match,
        // so nested ad views are listed too.
        if (type.equals("ATBannerView") || type.equals("AdView") || type.equals("FloatAdView") || type.equals("ATNativeAdView")) {
            sb.append(type).append(' ');
        } else if (view instanceof android.widget.TextView && view.getParent() instanceof FrameLayout
                && ((FrameLayout) view.getParent()).getChildCount() == 2 && view.getParent().getParent() == view.getRootView()) {
            // This shape, a frame of two children directly under the root, is the overlay that
            // closeFullScreenAd looks for; Button is a TextView, so the Close button's text is
            // listed beside the label.
            sb.append('"').append(((android.widget.TextView) view).getText()).append("\" ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private void closeFullScreenAd() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // With no children this gives null, which fails the instanceof check below.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        // Only the topmost child of the decor view is checked, so an overlay with another view
        // above it stays open.
        if (last instanceof FrameLayout && ((FrameLayout) last).getChildCount() == 2
                && ((FrameLayout) last).getChildAt(1) instanceof Button) {
            ((FrameLayout) last).getChildAt(1).performClick();
            // Runs whatever the click posted to the main looper before the report is printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("  closed the full-screen ad");
            print("  after close");
        }
    }
}
