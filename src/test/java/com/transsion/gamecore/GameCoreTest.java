/*
 * Tests game core start-up against a local SdkServer. It checks the config values read for the
 * "release" and "test" environments, the channel sync that stores the server's answer, the base
 * path that requests are built under, and the retry of a failed sync once the network returns.
 * Channel progress is checked through ChannelHelper's static fields syncing and syncCount, which
 * are read reflectively, and through the channel events stored for analytics.
 */
package com.transsion.gamecore;

import static com.transsion.gamecore.GameCoreTestSupport.awaitTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static testutil.Statics.get;

import com.transsion.athena.AthenaTestSupport;
import com.transsion.athena.data.Track;
import com.transsion.gamead.proguard.AdListApi;
import com.transsion.gamecore.api.ChannelApi;
import com.transsion.gamecore.bean.RequestFormat;
import com.transsion.gamecore.channel.ChannelHelper;
import com.transsion.gamecore.httprequest.RetrofitHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class GameCoreTest {
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        // Analytics starts first so that start-up events are stored and channelResults can read
        // them.
        AthenaTestSupport.startAthena();
        GameCoreTestSupport.setOnline(true);
        server = SdkServer.start(0);
        System.setProperty("game.sdk.host", server.url());
    }

    @After
    public void tearDown() throws Exception {
        // Waits until syncing is no longer 1, so a sync that is still running does not reach the
        // stopped server or run on into the next test.
        awaitTrue(() -> (int) get(ChannelHelper.class, "syncing") != 1);
        server.stop();
    }

    @Test
    public void startUpReadsTheReleaseConfigOfTheChannel() throws Exception {
        GameCoreTestSupport.startGameCore("release");
        GameCoreInitializer core = GameCoreInitializer.get();
        // In the release environment the values come from the config of channel "aha".
        assertEquals("sample_app_key", core.appKey);
        assertEquals("aha", core.channel);
        assertEquals("aha-banner", core.getBannerUnitId());
        assertEquals("aha-app-open", core.getAppOpenUnitId());
        assertEquals("aha-push-id", core.tpushAppId);
    }

    @Test
    public void startUpReadsTheTestConfig() throws Exception {
        GameCoreTestSupport.startGameCore("test");
        GameCoreInitializer core = GameCoreInitializer.get();
        assertEquals("test_app_key", core.appKey);
        assertEquals("test-reward", core.getRewardUnitId());
        // The test config has an empty push app id.
        assertEquals("", core.tpushAppId);
    }

    @Test
    public void syncStoresTheChannelTheServerAnswered() throws Exception {
        // The server will answer this app key with channel "play".
        server.setFirstPlatform("sample_app_key", "play");
        GameCoreTestSupport.startGameCore("release");
        awaitTrue(() -> ChannelHelper.getChannel() != null);

        assertEquals("play", ChannelHelper.getChannel());
        // Reloads the channel data, so the core's channel and unit ids switch to those of "play".
        GameCoreInitializer.initChannelData();
        assertEquals("play", GameCoreInitializer.get().channel);
        assertEquals("play-banner", GameCoreInitializer.get().getBannerUnitId());
        // Exactly one start event and one success event, in that order.
        assertEquals(List.of("start", "success"), channelResults());
    }

    @Test
    public void requestsGoUnderTheApiBasePath() throws Exception {
        GameCoreTestSupport.startGameCore("test");
        // Builds the calls without running them, only to read their URLs.
        assertEquals(server.url() + "/game-sdk/api/user/firstPlatform", RetrofitHelper.create(ChannelApi.class)
                .requestFirstPlatform(new RequestFormat()).request().url().toString());
        assertEquals(server.url() + "/game-sdk/api/ad/v2/list", RetrofitHelper.create(AdListApi.class)
                .requestAdList(new RequestFormat()).request().url().toString());
    }

    @Test
    public void failedSyncIsRetriedAndRunsAgainWhenTheNetworkComesBack() throws Exception {
        server.stop();
        int port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
        GameCoreTestSupport.startGameCore("test");
        // With the server down, waits until at least five attempts have been made and the sync is
        // marked idle; the assert then checks that it stopped at exactly five.
        awaitTrue(() -> (int) get(ChannelHelper.class, "syncCount") >= 5 && (int) get(ChannelHelper.class, "syncing") == 0);
        assertEquals(5, (int) get(ChannelHelper.class, "syncCount"));
        assertNull(ChannelHelper.getChannel());

        server = SdkServer.start(port);
        // Going offline and then online broadcasts a connectivity change, which restarts the sync.
        GameCoreTestSupport.setOnline(false);
        GameCoreTestSupport.setOnline(true);
        awaitTrue(() -> channelResults().contains("success"));

        assertEquals("aha", ChannelHelper.getChannel());
        // The failed round logged one start and one fail even though syncCount reached 5, and the
        // reconnect logged a new start and a success.
        assertEquals(List.of("start", "fail", "start", "success"), channelResults());
    }

    /** The result_status of each channel-sync event Athena stored, in order. */
    private static List<String> channelResults() throws Exception {
        List<String> results = new ArrayList<>();
        for (Track track : AthenaTestSupport.storedEvents()) {
            JSONObject fields = new JSONObject(track.getData());
            if ("channel".equals(fields.optString("element_type"))) results.add(fields.getString("result_status"));
        }
        return results;
    }
}
