package com.transsion.game.datastore.dao;

/** DAO of the Order table; the SDK's own code reads none of it yet. */
public interface OrderDao {
}
