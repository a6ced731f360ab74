/*
 * Wraps a GameConfigDao so that each call swallows exceptions and returns a neutral value. On the
 * first construction in the process it registers itself with the DbInit from DataInitializer and
 * seeds the table from assets. That setup runs synchronously inside the constructor.
 */
package com.transsion.game.datastore.dao.proxy;

import com.transsion.game.datastore.DataInitializer;
import com.transsion.game.datastore.cache.AssetDataLoader;
import com.transsion.game.datastore.cache.DbInit;
import com.transsion.game.datastore.dao.GameConfigDao;
import com.transsion.game.datastore.table.GameConfigTable;

import java.util.List;

public class GameConfigDaoProxy extends GameConfigDao {

    /**
     * Process-wide flag shared by all instances; volatile so the unlocked first check sees a write
     * made under the lock.
     */
    private static volatile boolean initialized = false;

    private final GameConfigDao delegate;

    public GameConfigDaoProxy(GameConfigDao dao) {
        delegate = dao;
        // Runs after delegate is set, because this instance is handed to DbInit before the
        // constructor returns.
        initDao(this);
    }

    private static void initDao(GameConfigDao dao) {

        if (initialized) {
            return;
        }

        synchronized (GameConfigDao.class) {

            if (initialized) {
                return;
            }

            DbInit dbInit = DataInitializer.getDbInit(GameConfigDao.class);
            if (dbInit != null) {
                dbInit.injectDao(dao);
                //加载数据到数据库

                new AssetDataLoader<>(dbInit).run();
            }

            // Set even when no DbInit is found, so the lookup is never retried.
            initialized = true;
        }
    }

    @Override
    public void clearAndInsertWithoutNull(String appKey, List<GameConfigTable> list) {
        try {
            delegate.clearAndInsertWithoutNull(appKey, list);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void clearTable(String appKey) {
        try {
            delegate.clearTable(appKey);
        } catch (Exception ignored) {
        }
    }

    @Override
    public int count() {
        try {
            return delegate.count();
        } catch (Exception ignored) {
        }
        // A failure reads as zero rows, which callers cannot tell apart from an empty table.
        return 0;
    }

    @Override
    public GameConfigTable getGameConfig(String appKey, String productId) {
        try {
            return delegate.getGameConfig(appKey, productId);
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    public void insertGameConfig(List<GameConfigTable> gameConfig) {
        try {
            delegate.insertGameConfig(gameConfig);
        } catch (Exception ignored) {
        }
    }

    @Override
    public List<GameConfigTable> getGameConfig(String appKey) {
        try {
            return delegate.getGameConfig(appKey);
        } catch (Exception ignored) {
        }
        // The Room implementation returns an empty list when nothing matches, but a failure here
        // yields null.
        return null;
    }
}
