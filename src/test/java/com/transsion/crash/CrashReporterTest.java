/*
 * Checks that Athena's crash reporter stores a crash as events and still passes the throwable on
 * to the handler that was installed before it. Each test installs a recording handler first and
 * then resets Athena, so the reporter chains onto that recorder. Another test checks that without
 * a tid a crash is only passed on and nothing is stored. The last test covers the process name and
 * the parsing of CPU usage text.
 */
package com.transsion.crash;

import static com.transsion.athena.AthenaTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.transsion.athena.AthenaTestSupport;
import com.transsion.athena.data.AppConfig;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private Thread.UncaughtExceptionHandler systemHandler;
    /**
     * Receives whatever throwable reaches the previous default handler.
     */
    private final AtomicReference<Throwable> handedOn = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The recorder is installed before Athena starts so that it becomes the previous handler
        // the crash reporter passes crashes to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.set(error));
        AthenaTestSupport.resetAthena();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(systemHandler);
    }

    @Test
    public void crashIsRecordedAndHandedToThePreviousHandler() {
        // With the last flag true, init replaces the default handler and starts an AnrWatchDog
        // thread, as the assertions below check.
        AthenaAnalytics.init(RuntimeEnvironment.getApplication(), "aha", AthenaTestSupport.TID, false, true);
        IllegalStateException crash = new IllegalStateException("boom");

        // Calls the handler now installed as default, which is the crash reporter's.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn.get());
        boolean watching = false;
        // Scans every live thread for one named AnrWatchDog.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            watching |= thread.getName().equals("AnrWatchDog") && thread.isAlive();
        }
        assertTrue(watching);
        // One crash yields two events, athena_crash_simple and athena_crash_full; the full one
        // includes the exception message.
        assertNotNull(stored("athena_crash_simple"));
        assertTrue(stored("athena_crash_full").getData().contains("boom"));
    }

    @Test
    public void crashWithoutTidIsOnlyHandedOn() throws Exception {
        AthenaTestSupport.startAthena();
        // The tid is zeroed after Athena has started, so the reporter has no tid to record under.
        AppConfig.setTid(0);
        CrashReporter.init(RuntimeEnvironment.getApplication());
        IllegalStateException crash = new IllegalStateException("boom");

        CrashReporter.getInstance().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn.get());
        assertTrue(AthenaTestSupport.storedEvents().isEmpty());
    }

    @Test
    public void deviceIdentityNamesTheProcess() throws Exception {
        AthenaTestSupport.startAthena();
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                DeviceIdentity.getProcessName(RuntimeEnvironment.getApplication()));
        // Worked example: the text before the "CPU usage" line is dropped, that line and the next
        // three are kept, "e" is dropped, and the line containing iowait is kept.
        assertEquals("CPU usage a\nb\nc\nd\nload iowait",
                CrashReporter.extractCpuUsage("x\nCPU usage a\nb\nc\nd\ne\nload iowait"));
    }
}
