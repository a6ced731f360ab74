package com.transsion.game.datastore;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.transsion.game.datastore.dao.BaseConfigDao;
import com.transsion.game.datastore.dao.GameConfigDao;
import com.transsion.game.datastore.dao.OrderCacheDao;
import com.transsion.game.datastore.dao.OrderDao;
import com.transsion.game.datastore.dao.proxy.GameConfigDaoProxy;

/** The SDK's database (schema 6, built as AppDb_Impl), opened once per process. */
public abstract class AppDb extends RoomDatabase {
    static final String NAME = "game_sdk.db";

    /** Versions 5 and 6 changed none of these tables: after 3 to 4 the schema validates as 6. */
    private static final Migration MIGRATION_4_6 = new Migration(4, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
        }
    };

    private static volatile AppDb instance;

    public abstract OrderDao orderDao();

    public abstract BaseConfigDao baseConfigDao();

    public abstract GameConfigDao gameConfigDao();

    public abstract OrderCacheDao orderCacheDao();

    public static AppDb get(Context context) {
        if (instance == null) {
            synchronized (AppDb.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDb.class, NAME)
                            .addMigrations(new DbUpgrade.Migration1To2(), new DbUpgrade.Migration2To3(),
                                    new DbUpgrade.Migration3To4(), MIGRATION_4_6)
                            .build();
                }
            }
        }
        return instance;
    }

    /** The game-config DAO behind its error-swallowing proxy; the first proxy seeds the table. */
    public static GameConfigDao gameConfig(Context context) {
        return new GameConfigDaoProxy(get(context).gameConfigDao());
    }
}
