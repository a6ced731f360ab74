/*
 * Checks the app's Room database through its DAO proxy: reads and writes, error swallowing on the
 * main thread, seeding from an asset, migration of a version-1 file, and the encrypted shared
 * preferences. Each test clears the static singletons so that the database, proxy, initializer and
 * preferences are built again. DAO calls that must succeed are wrapped in offMain, while the error
 * test calls them on the main thread on purpose.
 */
package com.transsion.game.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import static testutil.Statics.offMain;
import static testutil.Statics.reset;

import com.transsion.game.datastore.cache.GameConfigDbInit;
import com.transsion.game.datastore.dao.GameConfigDao;
import com.transsion.game.datastore.dao.proxy.GameConfigDaoProxy;
import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.game.datastore.table.GameConfigTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDbTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Room refuses queries on the main thread, where Robolectric runs the test: DAO calls go offMain
        reset(AppDb.class, "instance", null);
        reset(GameConfigDaoProxy.class, "initialized", false);
        reset(DataInitializer.class, "instance", null);
        reset(EncryptedSpUtil.class, "securitySp", null);
    }

    /**
     * Builds a row keyed by app key and product id, with only the product name set.
     */
    private static GameConfigTable row(String appKey, String productId, String name) {
        GameConfigTable row = new GameConfigTable(appKey, productId);
        row.productName = name;
        return row;
    }

    @Test
    public void gameConfigThroughTheProxy() throws Exception {
        DataInitializer.init(new DataInitializer.Builder(app));
        GameConfigDao dao = AppDb.gameConfig(app);
        offMain(() -> {
            // Three rows: two for app key a and one for b, which later steps use to check that b
            // is never touched.
            dao.insertGameConfig(Arrays.asList(row("a", "p1", "one"), row("a", "p2", "two"), row("b", "p1", "other")));
            return null;
        });
        assertEquals(3, (int) offMain(dao::count));
        assertEquals("two", offMain(() -> dao.getGameConfig("a", "p2")).productName);
        assertEquals(2, offMain(() -> dao.getGameConfig("a")).size());

        offMain(() -> {
            // Replaces every row for app key a with the non-null entries of the list. The null
            // entry is skipped, so only p3 remains, and b's row is untouched.
            dao.clearAndInsertWithoutNull("a", Arrays.asList(row("a", "p3", "three"), null));
            return null;
        });
        List<GameConfigTable> left = offMain(() -> dao.getGameConfig("a"));
        assertEquals(1, left.size());
        assertEquals("p3", left.get(0).productId);
        assertEquals(1, offMain(() -> dao.getGameConfig("b")).size());

        offMain(() -> {
            // Deletes only the rows for app key a, which leaves b's single row.
            dao.clearTable("a");
            return null;
        });
        assertEquals(1, (int) offMain(dao::count));
    }

    @Test
    public void proxySwallowsErrors() throws Exception {
        DataInitializer.init(new DataInitializer.Builder(app));
        GameConfigDao dao = AppDb.gameConfig(app);
        // on the main thread Room throws; the proxy answers 0 and null instead
        assertEquals(0, dao.count());
        assertNull(dao.getGameConfig("a"));
        assertNull(dao.getGameConfig("a", "p1"));
        // The insert on the main thread fails silently as well, so the table is still empty when
        // counted off the main thread.
        dao.insertGameConfig(Arrays.asList(row("a", "p1", "one")));
        assertEquals(0, (int) offMain(dao::count));
    }

    @Test
    public void firstProxySeedsTheTableFromTheAsset() throws Exception {
        // With GameConfigDbInit registered, the first proxy seeds two rows from the asset; it is
        // fetched off the main thread because seeding queries the database.
        DataInitializer.init(new DataInitializer.Builder(app).addDbInit(GameConfigDao.class, new GameConfigDbInit()));
        GameConfigDao dao = offMain(() -> AppDb.gameConfig(app));
        assertEquals(2, (int) offMain(dao::count));
        assertEquals("500 coins", offMain(() -> dao.getGameConfig("sample_app_key", "coins_500")).productName);
    }

    @Test
    public void versionOneFileUpgradesThroughTheMigrations() throws Exception {
        // Hand-builds a version-1 database file with the old Order, BaseConfig and GameConfig
        // tables and one GameConfig row.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(AppDb.NAME), null);
        old.execSQL("CREATE TABLE `Order` (`id` TEXT NOT NULL, `encryptInfo` TEXT, `key` TEXT, `iv` TEXT, `retryCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `BaseConfig` (`configId` TEXT NOT NULL, `mcc` TEXT, `level` TEXT, `amount` TEXT, `mccMnc` TEXT, PRIMARY KEY(`configId`))");
        old.execSQL("CREATE TABLE `GameConfig` (`appKey` TEXT NOT NULL, `productId` TEXT NOT NULL, `productName` TEXT, `level` TEXT, PRIMARY KEY(`appKey`, `productId`))");
        old.execSQL("INSERT INTO `GameConfig` (appKey, productId, productName) VALUES ('a', 'p1', 'kept')");
        old.setVersion(1);
        old.close();
        List<int[]> heard = new ArrayList<>();
        // The observer records each migration step as a (start, end) pair.
        DbUpgrade.get().addObserver((start, end, db) -> heard.add(new int[]{start, end}));

        // Opening the database runs the migrations from version 1; the row written into the old
        // file must survive them.
        GameConfigTable kept = offMain(() -> AppDb.get(app).gameConfigDao().getGameConfig("a", "p1"));

        assertNotNull(kept);
        assertEquals("kept", kept.productName);
        // The onlineAmount column is not part of the version-1 table, so the migrated row reads it
        // as null.
        assertNull(kept.onlineAmount);
        // Three steps of one version each run, 1→2, 2→3 and 3→4, in order.
        assertEquals(3, heard.size());
        for (int step = 0; step < 3; step++) {
            assertEquals(step + 1, heard.get(step)[0]);
            assertEquals(step + 2, heard.get(step)[1]);
        }
        assertEquals(0, (int) offMain(() -> {
            // After migration an order_cache table exists and holds no rows.
            try (Cursor c = AppDb.get(app).query("SELECT count(*) FROM order_cache", null)) {
                c.moveToFirst();
                return c.getInt(0);
            }
        }));
    }

    @Test
    public void securitySpKeepsStringsAndSetsEncryptedAndReadsThemAllBack() throws Exception {
        DataInitializer.init(new DataInitializer.Builder(app));
        EncryptedSpUtil.getSecuritySp().edit().putString("sp.key.channel", "aha")
                .putStringSet("sp.key.ids", new HashSet<>(Arrays.asList("a1", "b2"))).commit();
        // The default value is "aha", so a missing key would make this fail. The check therefore
        // proves the key was written and that its stored value is not the plain text.
        assertFalse(app.getSharedPreferences("game_security_sp", 0).getString("sp.key.channel", "aha").contains("aha"));
        // Drops the cached instance so that getAll reads and decodes the file again.
        reset(EncryptedSpUtil.class, "securitySp", null);
        Map<String, ?> all = EncryptedSpUtil.getSecuritySp().getAll();
        assertEquals("aha", all.get("sp.key.channel"));
        assertEquals(new HashSet<>(Arrays.asList("a1", "b2")), all.get("sp.key.ids"));
    }
}
