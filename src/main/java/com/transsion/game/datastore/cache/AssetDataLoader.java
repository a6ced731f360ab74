/*
 * Seeds a database table from a JSON file in the app's assets when any of its row counts is zero
 * or below. The DbInit supplies the counts, the asset name, the target type and the insert step.
 * run() checks the counts, parses the asset with Gson and passes the result to insertToDb. It does
 * nothing when the asset cannot be opened or parsed.
 */
package com.transsion.game.datastore.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.transsion.game.datastore.DataInitializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetDataLoader<T> implements Runnable {

    private final DbInit<T, ?> dbInit;

    public AssetDataLoader(DbInit<T, ?> dbInit) {
        this.dbInit = dbInit;
    }

    @Override
    public void run() {
        //查看是否需要插入数据库
        boolean needWrite = false;
        // An empty counts array leaves needWrite false, so nothing is loaded.
        int[] counts = dbInit.getCounts();
        for (int c : counts) {
            if (c <= 0) {
                needWrite = true;
                break;
            }
        }
        if (!needWrite) {
            return;
        }

        //通过Assets文件加载到内存
        String fileName = dbInit.getAssetsFileName();
        Context context = DataInitializer.getContext();

        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inputStream != null) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            Gson gson = new Gson();
            T t = null;
            try {
                // Only a syntax error is caught here; t then stays null and the insert below is
                // skipped.
                t = gson.fromJson(inputStreamReader, dbInit.getDataType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStreamReader.close();
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (t != null) {
                //写入到数据库
                dbInit.insertToDb(t);
            }
        }
    }
}
