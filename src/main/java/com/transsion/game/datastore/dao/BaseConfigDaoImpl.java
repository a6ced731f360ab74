package com.transsion.game.datastore.dao;

import androidx.room.RoomDatabase;

public final class BaseConfigDaoImpl implements BaseConfigDao {
    private final RoomDatabase __db;

    public BaseConfigDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }
}
