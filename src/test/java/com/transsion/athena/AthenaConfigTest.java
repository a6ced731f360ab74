/*
 * Round-trips Athena's config models through JSON and checks how their request-count throttles
 * behave. The first test covers the global config, the app-id groups and tid lookups. The second
 * test drives ReportConfig.shouldTrigger and TidGroupConfig.checkTriggerLimit through three cases:
 * inside the window, with a future timestamp, and after the window has passed.
 */
package com.transsion.athena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.transsion.athena.config.data.model.AthenaConfig;
import com.transsion.athena.config.data.model.ReportConfig;
import com.transsion.athena.config.data.model.TidConfigBean;
import com.transsion.athena.config.data.model.TidGroupConfig;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AthenaConfigTest {
    @Test
    public void configsRoundTripThroughJson() throws Exception {
        AthenaConfig config = new AthenaConfig();
        config.getGlobalConfig().setReportUrl("https://report.example");
        config.getGlobalConfig().setDelayRange(2, 4);
        config.getGlobalConfig().setGeoIndex(20);
        AthenaConfig back = AthenaConfig.fromJson(config.toJson());
        // Key 1 of getGlobalConfigValue returns the report URL.
        assertEquals("https://report.example", back.getGlobalConfigValue(1));
        // A geo index of 20 reads back as 6 after the round trip.
        assertEquals(6, back.getGlobalConfig().getGeoIndex());
        // A delay range of 2 to 4 yields a random delay inside those bounds, inclusive.
        int delay = back.getGlobalConfig().randomDelay();
        assertTrue(delay >= 2 && delay <= 4);
        // A JSON object without config fields parses to null rather than to an empty config.
        assertNull(AthenaConfig.fromJson("{}"));

        TidGroupConfig group = new TidGroupConfig();
        group.setUrl("u");
        group.setVersion(7);
        group.setPriority(2);
        group.addTidConfig(new TidConfigBean(3622, "game_custom"));
        TidGroupConfig groupBack = TidGroupConfig.fromJson(group.toJsonString());
        assertEquals("u", groupBack.getUrl());
        assertEquals(7, groupBack.getVersion());
        // The URL and version survive the group round trip, but the tid configs come back empty.
        assertTrue(groupBack.isTidConfigsEmpty());

        config.setAppIdConfigs(Arrays.asList(group));
        // The group is found under the value given to setPriority (2) and not under 3.
        assertEquals(group, config.findAppIdConfig(2));
        assertNull(config.findAppIdConfig(3));
        assertEquals(3622, group.getFirstTidValue());
        // A lookup by tid 3622 and a lookup by event game_custom land on the same entry.
        assertEquals(group.findByTid(3622), group.findByEvent("game_custom"));
    }

    @Test
    public void triggerLimitsCountWithinTheWindowAndResetAfterIt() {
        ReportConfig report = new ReportConfig();
        // A fresh ReportConfig with no last trigger time lets a request through.
        assertTrue(report.shouldTrigger(1));
        report.setPollInterval(60_000);
        report.setLastTriggerTime(System.currentTimeMillis());
        report.setRequestCount(1);
        // With one request already made inside the 60 s window, a limit of 1 refuses the next
        // request and a limit of 2 allows it.
        assertFalse(report.shouldTrigger(1));
        assertTrue(report.shouldTrigger(2));
        report.setLastTriggerTime(System.currentTimeMillis() + 30_000);
        // A last trigger 30 s in the future counts as inside the window, so even a limit of 5
        // refuses.
        assertFalse(report.shouldTrigger(5));
        report.setLastTriggerTime(System.currentTimeMillis() - 120_000);
        // Once the last trigger is 120 s old, the 60 s window has passed, so the request passes
        // and the request count drops back to 0.
        assertTrue(report.shouldTrigger(1));
        assertEquals(0, report.getRequestCount());

        TidGroupConfig group = new TidGroupConfig();
        assertTrue(group.checkTriggerLimit(60_000, 1));
        group.resetTriggerTime(System.currentTimeMillis());
        group.setRequestCount(1);
        assertFalse(group.checkTriggerLimit(60_000, 1));
        // A negative interval turns the group limit off, even with the count already at its limit.
        assertTrue(group.checkTriggerLimit(-1, 1));
    }
}
