/*
 * sendEvent starts a DataBuild. Each add method puts a key and value into its TrackData and
 * returns the same builder, so calls chain. submit first lets every registered EventDefaultHandler
 * add its fields, then tracks the event under the tid read at that moment. Nothing is sent until
 * submit.
 */
package com.transsion.gamecore.statistics;

import android.os.Process;

import com.transsion.athena.data.AppConfig;
import com.transsion.athena.data.TrackData;
import com.transsion.core.utils.EncoderUtil;
import com.transsion.crash.AthenaAnalytics;
import com.transsion.crash.DeviceIdentity;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.netstate.NetStateSync;

import java.net.NetworkInterface;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** Builds the SDK's statistics events and records them through Athena under the app's tid. */
public final class AthenaHelper {
    /**
     * Copy-on-write, so submit can loop over the handlers while another thread adds one; each loop
     * sees the list as it was when the loop began.
     */
    private static final List<EventDefaultHandler> handlers = new CopyOnWriteArrayList<>();

    private AthenaHelper() {
    }

    public static void addDefaultHandler(EventDefaultHandler handler) {
        handlers.add(handler);
    }

    public static DataBuild sendEvent(String event) {
        return new DataBuild(event);
    }

    public static final class DataBuild {
        private final String event;
        private final TrackData data = new TrackData();

        DataBuild(String event) {
            this.event = event;
        }

        public DataBuild add(String key, String value) {
            data.add(key, value);
            return this;
        }

        public DataBuild add(String key, int value) {
            data.add(key, value);
            return this;
        }

        public DataBuild addAppKey() {
            return add("app_key", GameCoreInitializer.get().appKey);
        }

        public DataBuild addSubId() {
            return add("sub_id", GameCoreInitializer.get().subId);
        }

        public DataBuild addAndroidId() {
            return add("android_id", DeviceIdentity.getAndroidId());
        }

        /** The hashed hardware address of wlan0, or "" where the device hides it. */
        public DataBuild addWlan0() {
            // Stays "" when there is no wlan0, when it gives no address, or when the lookup
            // throws.
            String mac = "";
            try {
                NetworkInterface wlan0 = NetworkInterface.getByName("wlan0");
                byte[] address = wlan0 == null ? null : wlan0.getHardwareAddress();
                if (address != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : address) {
                        // Two lowercase hex digits per byte, negative bytes included: a byte of -1
                        // becomes "ff", so a six-byte address gives twelve characters.
                        sb.append(String.format("%02x", b));
                    }
                    mac = EncoderUtil.EncoderByAlgorithm(sb.toString());
                }
            } catch (Exception ignored) {
                // no such interface here
            }
            return add("wlan0", mac);
        }

        public DataBuild addNet() {
            // -1 when offline, or when NetStateSync.init has not yet run.
            return add("net", NetStateSync.getNetState());
        }

        public DataBuild addUId() {
            return add("uid", Process.myUid());
        }

        public DataBuild addUUID() {
            return add("uuid", UUID.randomUUID().toString());
        }

        public void submit() {
            for (EventDefaultHandler handler : handlers) {
                // Handlers add their fields before the event is tracked, so their fields go out
                // with every event submitted here.
                handler.inject(this);
            }
            int tid = AppConfig.getTid();
            AthenaAnalytics.getInstance(tid).track(event, data, tid);
        }
    }
}
