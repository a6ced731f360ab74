/*
 * Exercises Athena's EventStore end to end against a freshly started Athena, using Robolectric's
 * app files directory and database. The first test saves, counts, pages, loads, deletes and clears
 * events, checking each count along the way. The second test lays out pending event files named by
 * tid and checks which of them are claimed for upload. The third test forces a failing stats query
 * and checks that the failure is stored as an ev_athena event.
 */
package com.transsion.athena;

import static com.transsion.athena.AthenaTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.LongSparseArray;
import android.util.SparseArray;

import com.transsion.athena.config.data.model.StoragePaths;
import com.transsion.athena.data.AppIdData;
import com.transsion.athena.data.EventQueryResult;
import com.transsion.athena.data.EventStats;
import com.transsion.athena.data.Track;
import com.transsion.athena.data.storage.EventStore;
import com.transsion.crash.CrashReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import athena.sdk.core.file.FileUploadItem;

@RunWith(RobolectricTestRunner.class)
public class AthenaAnalyticsTest {
    /**
     * Holds the default uncaught-exception handler from before setup, so tearDown can put it back
     * and a handler installed during a test does not leak into later tests.
     */
    private Thread.UncaughtExceptionHandler systemHandler;

    @Before
    public void setUp() throws Exception {
        systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        AthenaTestSupport.startAthena();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(systemHandler);
    }

    /**
     * Builds a track with an empty JSON object as its data and the current time as its timestamp.
     */
    private static Track track(long tid, String event, int flag) {
        return new Track(tid, event, "{}", System.currentTimeMillis(), flag);
    }

    @Test
    public void eventStoreSavesCountsPagesLoadsAndDeletes() {
        EventStore store = new EventStore();
        // The returned row id is kept for deleteEvent further down.
        int first = store.saveEvent(track(10, "a", 1));
        AtomicReference<LongSparseArray<Integer>> perTid = new AtomicReference<>();
        // saveEvents returns the number of rows stored and hands the callback a per-tid count; tid
        // 20 appears once among the three tracks.
        assertEquals(3, store.saveEvents(new ArrayList<>(Arrays.asList(track(10, "b", 0), track(20, "c", 0), track(30, "d", 0))), perTid::set));
        assertEquals(Integer.valueOf(1), perTid.get().get(20));

        // The counts show that the first argument acts as an upper bound on tid, so tids 10, 10,
        // 20 and 30 give 4 and a bound of 20 gives 3. A tid filter of "20" narrows the count to
        // the single c row.
        assertEquals(4, store.countEvents(100, 0, null));
        assertEquals(3, store.countEvents(20, 0, null));
        assertEquals(1, store.countEvents(100, 0, "20"));
        // Read as page 1 of size 3, the result holds only the fourth row, d, while total still
        // counts all four matching rows.
        EventQueryResult page = store.queryEvents(100, 0, null, 1, 3);
        assertEquals(4, page.total);
        assertEquals(1, page.tracks.size());
        assertEquals("d", page.tracks.get(0).getEvent());

        AtomicReference<String> loaded = new AtomicReference<>();
        // loadEvents hands over a JSON string and returns 2 for a limit of 2; the earliest event,
        // a, is in it.
        assertEquals(2, store.loadEvents(2, loaded::set));
        assertTrue(loaded.get().contains("\"event\":\"a\""));

        // Rows a and d go, one by id and one through cleanupEvents, which leaves b and c.
        assertTrue(store.deleteEvent(first));
        store.cleanupEvents(Collections.singletonList(page.tracks.get(0).getId()), false, null);
        assertEquals(2, store.countEvents(100, 0, null));

        // clearStorage empties the table, so the count drops to zero.
        store.clearStorage();
        assertEquals(0, store.countEvents(100, 0, null));
    }

    @Test
    public void eventStoreClaimsPendingFilesOfTheTid() throws Exception {
        // Pending files follow the name pattern f_<n>-<tid>, optionally with an upload suffix. Two
        // of the files below belong to tid 3622 and one belongs to tid 999.
        File events = new File(RuntimeEnvironment.getApplication().getFilesDir(), StoragePaths.EVENT_DIR);
        File raw = new File(RuntimeEnvironment.getApplication().getFilesDir(), StoragePaths.RAW_DIR);
        assertTrue(events.mkdirs() && raw.mkdirs());
        assertTrue(new File(events, "f_12-3622").createNewFile());
        assertTrue(new File(events, "f_13-3622upload1").createNewFile());
        assertTrue(new File(events, "f_14-999").createNewFile());
        List<FileUploadItem> claimed = new ArrayList<>();

        // Both 3622 files are claimed, including the one that had no upload suffix, and each comes
        // back carrying tid 3622 in its config.
        new EventStore().loadPendingFiles(3622, item -> claimed.add((FileUploadItem) item));

        assertEquals(2, claimed.size());
        for (FileUploadItem item : claimed) {
            assertTrue(item.getFile().getName().contains("upload"));
            assertEquals(3622, item.getConfig().getTid());
        }
        // The file for tid 999 stays untouched, and the raw directory no longer exists after
        // loading.
        assertTrue(new File(events, "f_14-999").exists());
        assertFalse(raw.exists());
    }

    @Test
    public void storeErrorIsReportedAsAnAthenaEvent() {
        // The crash reporter is initialised before the query, because the failure is expected to
        // come back as a stored ev_athena event.
        CrashReporter.init(RuntimeEnvironment.getApplication());
        EventStore store = new EventStore();
        AtomicReference<SparseArray<EventStats>> stats = new AtomicReference<>();

        // The extra clause names a column that does not exist, so the SQL fails; the stats
        // callback never runs and the reference stays null.
        store.queryEventStats(Collections.singletonList(new AppIdData(10, 0, null)), 0, "AND no_such_column = 1", stats::set);

        assertNull(stats.get());
        Track report = stored("ev_athena");
        assertNotNull(report);
        assertTrue(report.getData().contains("sql_queryEventStats"));
    }
}
