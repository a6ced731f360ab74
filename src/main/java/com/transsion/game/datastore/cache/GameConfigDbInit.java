package com.transsion.game.datastore.cache;

import com.google.gson.reflect.TypeToken;
import com.transsion.game.datastore.dao.GameConfigDao;
import com.transsion.game.datastore.table.GameConfigTable;

import java.lang.reflect.Type;
import java.util.List;

/** Seeds the GameConfig table from the game_config.json asset. */
public class GameConfigDbInit implements DbInit<List<GameConfigTable>, GameConfigDao> {
    private GameConfigDao dao;

    @Override
    public int[] getCounts() {
        return new int[]{dao.count()};
    }

    @Override
    public String getAssetsFileName() {
        return "game_config.json";
    }

    @Override
    public Type getDataType() {
        return new TypeToken<List<GameConfigTable>>() {
        }.getType();
    }

    @Override
    public void insertToDb(List<GameConfigTable> list) {
        dao.insertGameConfig(list);
    }

    @Override
    public void injectDao(GameConfigDao dao) {
        this.dao = dao;
    }
}
