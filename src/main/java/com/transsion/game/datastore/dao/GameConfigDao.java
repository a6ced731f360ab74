package com.transsion.game.datastore.dao;

import com.transsion.game.datastore.table.GameConfigTable;

import java.util.ArrayList;
import java.util.List;

public abstract class GameConfigDao {
    public abstract void clearTable(String appKey);

    public abstract int count();

    public abstract GameConfigTable getGameConfig(String appKey, String productId);

    public abstract List<GameConfigTable> getGameConfig(String appKey);

    public abstract void insertGameConfig(List<GameConfigTable> gameConfig);

    /** Clears the app key's rows, then inserts the non-null rows of the list. */
    public void clearAndInsertWithoutNull(String appKey, List<GameConfigTable> list) {
        clearTable(appKey);
        List<GameConfigTable> rows = new ArrayList<>();
        if (list != null) {
            for (GameConfigTable row : list) {
                if (row != null) {
                    rows.add(row);
                }
            }
        }
        insertGameConfig(rows);
    }
}
