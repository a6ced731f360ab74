package com.transsion.gamecore;

import static com.transsion.gamecore.GameCoreTestSupport.awaitTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.transsion.athena.AthenaTestSupport;
import com.transsion.athena.data.Track;
import com.transsion.gamecore.channel.ChanneltHelper;
import com.transsion.gamecore.statistics.AthenaHelper;
import com.transsion.gamecore.track.TrackerChannel;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.DataParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;
import testutil.Statics;

@RunWith(RobolectricTestRunner.class)
public class GameCoreTest {
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        AthenaTestSupport.startAthena();
        GameCoreTestSupport.setOnline(true);
        server = SdkServer.start(0);
        System.setProperty("game.sdk.host", server.url());
    }

    @After
    public void tearDown() throws Exception {
        awaitTrue(() -> (int) field("syncing") != 1);
        server.stop();
    }

    @Test
    public void startUpReadsTheReleaseConfigOfTheChannel() throws Exception {
        GameCoreTestSupport.startGameCore("release");
        GameCoreInitializer core = GameCoreInitializer.get();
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
        assertEquals("", core.tpushAppId);
    }

    @Test
    public void syncStoresTheChannelTheServerAnswered() throws Exception {
        server.setFirstPlatform("sample_app_key", "play");
        GameCoreTestSupport.startGameCore("release");
        awaitTrue(() -> ChanneltHelper.getChannel() != null);

        assertEquals("play", ChanneltHelper.getChannel());
        GameCoreInitializer.initChannelData();
        assertEquals("play", GameCoreInitializer.get().channel);
        assertEquals("play-banner", GameCoreInitializer.get().getBannerUnitId());
        List<String> results = new ArrayList<>();
        for (Track track : AthenaTestSupport.storedEvents()) {
            JSONObject fields = new JSONObject(track.getData());
            if ("channel".equals(fields.optString("element_type"))) results.add(fields.getString("result_status"));
        }
        assertEquals(List.of("start", "success"), results);
    }

    @Test
    public void failedSyncIsRetriedAndRunsAgainWhenTheNetworkComesBack() throws Exception {
        server.stop();
        int port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
        GameCoreTestSupport.startGameCore("test");
        awaitTrue(() -> ((int) field("syncCount")) >= 5 && !(boolean) isSyncing());
        assertEquals(5, (int) field("syncCount"));
        assertNull(ChanneltHelper.getChannel());

        server = SdkServer.start(port);
        GameCoreTestSupport.setOnline(false);
        GameCoreTestSupport.setOnline(true);
        awaitTrue(() -> ChanneltHelper.getChannel() != null);

        assertEquals("aha", ChanneltHelper.getChannel());
    }

    private static Object field(String name) throws Exception {
        java.lang.reflect.Field field = ChanneltHelper.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static Object isSyncing() throws Exception {
        return ((int) field("syncing")) != 0;
    }

    @Test
    public void trackerCallsReachObserversAddedLaterAndHandlersFillAthenaEvents() throws Exception {
        GameCoreTestSupport.startGameCore("test");
        awaitTrue(() -> (int) field("syncCount") == 1);
        TrackerChannel tracker = TrackerHelper.getTracker(TrackerChannel.class);
        List<String> heard = new ArrayList<>();
        TrackerHelper.addObserver(new TrackerChannel() {
            @Override
            public void channelSyncStart(String platform) {
                heard.add("start " + platform);
            }

            @Override
            public void channelSyncResult(boolean success, int count) {
                heard.add("result " + success + " " + count);
            }
        });
        AthenaHelper.addDefaultHandler(build -> build.add("injected", "yes"));

        tracker.channelSyncStart("x");
        tracker.channelSyncResult(false, 2);

        assertEquals(List.of("start x", "result false 2"), heard);
        JSONObject fields = null;
        for (Track track : AthenaTestSupport.storedEvents()) {
            JSONObject data = new JSONObject(track.getData());
            if (data.optInt("count") == 2) fields = data;
        }
        assertEquals("fail", fields.getString("result_status"));
        assertEquals("test_app_key", fields.getString("app_key"));
        assertEquals("sub-1", fields.getString("sub_id"));
        assertEquals("yes", fields.getString("injected"));
    }

    @Test
    public void protocolRefusesTamperedData() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String sealed = DataParse.seal("\"play\"", pkg);
        assertEquals("play", DataParse.responseParse(String.class, sealed, "url"));
        byte[] bytes = Base64.decode(sealed, Base64.NO_WRAP);
        bytes[bytes.length / 2] ^= 1;
        String tampered = Base64.encodeToString(bytes, Base64.NO_WRAP);
        assertNull(DataParse.responseParse(String.class, tampered, "url"));
        assertNull(DataParse.responseParse(String.class, DataParse.seal("\"play\"", "other.package"), "url"));
    }
}
