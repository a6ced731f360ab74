package com.transsion.game.datastore.dao;

import androidx.room.RoomDatabase;

public final class OrderCacheDaoImpl implements OrderCacheDao {
    private final RoomDatabase __db;

    public OrderCacheDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }
}
