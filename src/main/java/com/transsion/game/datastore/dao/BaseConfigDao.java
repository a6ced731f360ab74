package com.transsion.game.datastore.dao;

/** DAO of the BaseConfig table; the SDK's own code reads none of it yet. */
public interface BaseConfigDao {
}
