package com.transsion.game.datastore.cache;

import java.lang.reflect.Type;

/**
 * Seeds one table from an asset: {@link AssetDataLoader} reads the asset as {@link #getDataType()}
 * when any of {@link #getCounts()} is empty, and hands it to {@link #insertToDb}.
 */
public interface DbInit<DATA, DAO> {
    int[] getCounts();

    String getAssetsFileName();

    Type getDataType();

    void insertToDb(DATA data);

    void injectDao(DAO dao);
}
