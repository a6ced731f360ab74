package com.transsion.game.datastore.dao;

import androidx.room.RoomDatabase;

public final class OrderDaoImpl implements OrderDao {
    private final RoomDatabase __db;

    public OrderDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }
}
