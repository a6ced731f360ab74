/*
 * Exercises the float ad from start to end against a local SdkServer. It covers the fetch of the
 * ad list into the "float_list" shared preferences, image caching under files/float_image, the
 * load and show callbacks, the close strip, a click that opens a store link, trimming of old
 * images, and retries while the server is down. Each test starts the SDK fresh with startAds and
 * then polls with awaitTrue while settling both threads, because the list fetch and the downloads
 * run in the background. Tracked events are filtered by element_type "floatAd" and keyed by
 * action_module to check what the SDK reported.
 */
package com.transsion.gamead;

import static com.transsion.gamead.AdTestSupport.settle;
import static com.transsion.gamead.AdTestSupport.startAds;
import static com.transsion.gamecore.GameCoreTestSupport.awaitTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.transsion.athena.AthenaTestSupport;
import com.transsion.athena.data.Track;
import com.transsion.gamead.proguard.FileDownloader;
import com.transsion.gamead.proguard.FloatAdCache;
import com.transsion.gamecore.GameCoreTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import sdkserver.SdkServer;

/** Native graphics: the float ad decodes its cached image file. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class FloatAdTest {
    /**
     * Started on a free port in setUp; one test stops it and later restarts it on the same port.
     */
    private SdkServer server;
    private Activity activity;
    private final AdTestSupport.Recorder recorder = new AdTestSupport.Recorder();

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start(0);
        // Points the SDK at the local server through the system property before any SDK start-up
        // reads it.
        System.setProperty("game.sdk.host", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test starts online, and the offline test changes this itself.
        GameCoreTestSupport.setOnline(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the list as the SDK stored it, with "[]" when nothing is stored yet, so a length of 0
     * means no fetch has landed.
     */
    private static JSONArray storedList() throws Exception {
        return new JSONArray(RuntimeEnvironment.getApplication().getSharedPreferences("float_list", Context.MODE_PRIVATE)
                .getString("sp.key.image.list", "[]"));
    }

    /**
     * Polls until the cache reports a pending image. awaitTrue gives up quietly after about 10
     * seconds, so any failure shows up in the asserts that follow.
     */
    private static void awaitImage() throws Exception {
        awaitTrue(() -> {
            settle();
            return FloatAdCache.getInstance().hasPending();
        });
    }

    /** Stored ads whose images are on disk as the downloader would have left them. */
    private File storeAdsWithImages(List<String> ids, Set<String> showed) throws Exception {
        // Uses the same directory and the same id + ".png" names that the tests inspect, so at
        // start-up the SDK finds these images already cached.
        File images = new File(RuntimeEnvironment.getApplication().getFilesDir(), "float_image");
        images.mkdirs();
        JSONArray list = new JSONArray();
        for (String id : ids) {
            try (FileOutputStream out = new FileOutputStream(new File(images, id + ".png"))) {
                // A 4x4 PNG is enough for the native-graphics decode.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // showed marks an ad as already displayed, which lets a test steer which ad the SDK
            // picks.
            list.put(new JSONObject().put("id", id).put("imageUrl", server.url() + "/images/" + id + ".png").put("showed", showed.contains(id)));
        }
        // Uses commit rather than apply so the list is written before startAds reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("float_list", Context.MODE_PRIVATE).edit()
                .putString("sp.key.image.list", list.toString()).commit();
        return images;
    }

    /**
     * Wrap-content params with no gravity; passing null instead is the failure case tested below.
     */
    private FrameLayout.LayoutParams corner() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Keyed by action_module, so a later event with the same module overwrites an earlier one's
     * result_status, and a missing result_status becomes "".
     */
    private Map<String, String> floatEvents() throws Exception {
        Map<String, String> events = new HashMap<>();
        for (Track track : AthenaTestSupport.storedEvents()) {
            JSONObject fields = new JSONObject(track.getData());
            if ("floatAd".equals(fields.optString("element_type"))) {
                events.put(fields.getString("action_module"), fields.optString("result_status"));
            }
        }
        return events;
    }

    @Test
    public void fetchMergesEveryPageAndExpiresAdsNoLongerListed() throws Exception {
        // Seeds one ad, "old", that is missing from the server's list, so after the fetch it must
        // still be kept but marked expired.
        RuntimeEnvironment.getApplication().getSharedPreferences("float_list", Context.MODE_PRIVATE).edit()
                .putString("sp.key.image.list", "[{\"id\":\"old\",\"imageUrl\":\"" + server.url() + "/images/old.png\"}]").commit();
        startAds("test", true);
        // Four entries means the three float-N ads merged from the server's pages plus "old".
        awaitTrue(() -> storedList().length() == 4);

        Set<String> current = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            JSONObject ad = storedList().getJSONObject(i);
            // The id is the assert message, and expired is expected to be true for "old" alone.
            assertEquals(ad.getString("id"), ad.getString("id").equals("old"), ad.getBoolean("expired"));
            current.add(ad.getString("id"));
        }
        assertTrue(current.containsAll(List.of("float-1", "float-2", "float-3")));
        assertEquals("request", "success", floatEvents().get("request"));
    }

    @Test
    public void loadHearsLoadedOnceAnImageIsCached() throws Exception {
        startAds("test", true);
        // Starts the load explicitly; "loaded" should come only after an image file has been
        // cached.
        AdHelper.loadFloat(activity, recorder);
        awaitImage();
        awaitTrue(() -> {
            settle();
            return recorder.heard.contains("loaded");
        });
        assertTrue(recorder.heard.contains("loaded"));
        File[] images = new File(RuntimeEnvironment.getApplication().getFilesDir(), "float_image").listFiles();
        assertTrue(images != null && images.length > 0);
    }

    @Test
    public void showDisplaysACachedImageAndItsCloseStripClosesIt() throws Exception {
        startAds("test", true);
        // There is no explicit load here: start-up alone fetches and caches an image before the
        // show.
        awaitImage();
        AdHelper.showFloat(activity, corner(), recorder);
        settle();

        FloatAdView view = activity.findViewById(R.id.float_ad);
        assertNotNull(view);
        assertNotNull(view.getFloatAdInfo());
        // The exact order is checked, and "show" rather than "show off the main thread", so both
        // callbacks ran on the main thread.
        assertEquals(List.of("show", "impression"), recorder.heard);

        // A click on the close strip removes the view at once, and reports the close both to the
        // listener and as a "closed" event.
        view.getCloseLayout().performClick();
        assertNull(activity.findViewById(R.id.float_ad));
        assertTrue(recorder.heard.contains("close"));
        Map<String, String> events = floatEvents();
        assertEquals("success", events.get("show"));
        assertTrue(events.containsKey("closed"));
    }

    @Test
    public void showWhenLoadedWaitsForAnImageAndCloseFloatRemovesIt() throws Exception {
        startAds("test", true);
        // Called before any image is cached, so the show only happens once an image arrives.
        AdHelper.showFloatWhenLoaded(activity, corner(), recorder);
        awaitTrue(() -> {
            settle();
            return recorder.heard.contains("show");
        });
        assertNotNull(activity.findViewById(R.id.float_ad));

        // closeFloat removes the view and fires close, as the close strip does.
        AdHelper.closeFloat(activity);
        assertNull(activity.findViewById(R.id.float_ad));
        assertTrue(recorder.heard.contains("close"));
    }

    @Test
    public void clickOfAnAdWhoseAppAndBackupLinkFailOpensItsStoreLink() throws Exception {
        // all three images are on disk and only float-1 was never shown, so float-1 is picked
        storeAdsWithImages(List.of("float-1", "float-2", "float-3"), Set.of("float-2", "float-3"));
        startAds("test", true);
        awaitImage();
        AdHelper.showFloat(activity, corner(), recorder);
        settle();
        // From here on, startActivity succeeds only for intents that some activity resolves. The
        // fake browser handles only https VIEW intents, so the store link is the one that gets
        // opened.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, filter);

        FloatAdView view = activity.findViewById(R.id.float_ad);
        assertEquals("float-1", view.getFloatAdInfo().id);
        view.getAdView().performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertTrue(recorder.heard.contains("click"));
        assertEquals("play.google.com", opened.getData().getHost());
        // The referrer holds utm_content set to the ad's id, with other parameters on both sides
        // of it.
        assertTrue(opened.getData().getQueryParameter("referrer").contains("&utm_content=float-1&"));
        assertEquals("success", floatEvents().get("open"));
    }

    @Test
    public void showWithoutLayoutParamsOrContainerFailsInsteadOfCrashing() throws Exception {
        startAds("test", true);
        awaitImage();
        AdHelper.showFloat(activity, null, recorder);
        settle();
        // The listener hears only the failure code -3, with no show or impression before it.
        assertEquals(List.of("showFailed -3"), recorder.heard);
    }

    @Test
    public void moreThanAHundredExpiredImagesAreTrimmedToAHundred() throws Exception {
        // The three server ads plus old-4 to old-104 (101 more) make 104 stored ads, and none of
        // them has been shown.
        List<String> ids = new ArrayList<>(List.of("float-1", "float-2", "float-3"));
        for (int i = 4; i <= 104; i++) {
            ids.add("old-" + i);
        }
        File images = storeAdsWithImages(ids, Set.of());
        startAds("test", true);
        // 103 is the three current ads plus 100 expired ones: the 101 expired entries are trimmed
        // to 100.
        awaitTrue(() -> storedList().length() == 103);
        // The file count matches the list, so trimming deletes image files along with their list
        // entries.
        assertEquals(103, images.listFiles().length);
    }

    @Test
    public void imageAnsweredWithAnErrorStatusIsAFailedDownload() throws Exception {
        startAds("test", true);
        List<String> heard = new CopyOnWriteArrayList<>();
        // Calls the downloader directly with a path that the server answers with 404.
        FileDownloader.getInstance().download(server.url() + "/missing/float-9.png", "float_image", new FileDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String uri, File file) {
                heard.add("success");
            }

            @Override
            public void onFailure(String uri, String message) {
                heard.add("failure " + message);
            }
        });
        // A CopyOnWriteArrayList is used because the callback runs on the downloader's thread
        // while the test thread reads the list.
        awaitTrue(() -> !heard.isEmpty());
        assertEquals(List.of("failure HTTP 404"), heard);
        // No file is left under the target name after the failed download.
        assertFalse(new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "float_image"), "float-9.png").exists());
    }

    @Test
    public void fetchWithTheServerDownIsRetriedAndAShowWaitsForTheNetworkToReturn() throws Exception {
        // The server is stopped before start-up so every list fetch fails. Its port is kept so it
        // can be restarted at the same URL.
        server.stop();
        // The port is the text after the last colon of the server URL.
        int port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
        startAds("test", true);
        for (int retry = 0; retry < 4; retry++) {
            // Each round advances the main looper's clock by 31 seconds and runs whatever became
            // due, so delayed retries fire without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            settle();
        }
        assertEquals(0, storedList().length());
        AdHelper.showFloat(activity, corner(), recorder);
        settle();
        assertTrue(recorder.heard.contains("showFailed -3"));
        assertFalse(recorder.heard.contains("show"));

        // Queued while the list is still empty, so it must show once a later fetch and download
        // succeed.
        AdHelper.showFloatWhenLoaded(activity, corner(), recorder);

        server = SdkServer.start(port);
        // Going offline and then online sends two connectivity broadcasts, so the SDK sees the
        // network come back.
        GameCoreTestSupport.setOnline(false);
        GameCoreTestSupport.setOnline(true);
        awaitTrue(() -> {
            settle();
            // Matches "show" or any "show ..." variant, so a show on the wrong thread also ends
            // the wait and is then caught by the final assert.
            return recorder.heard.stream().anyMatch(heard -> heard.startsWith("show ") || heard.equals("show"));
        });
        // Only the three server ads are stored, since nothing was seeded before.
        assertEquals(3, storedList().length());
        // the image arrives on the downloader's thread; the ad shows on the main thread
        assertTrue(recorder.heard.toString(), recorder.heard.contains("show"));
    }
}
