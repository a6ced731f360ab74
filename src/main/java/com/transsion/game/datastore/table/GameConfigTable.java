package com.transsion.game.datastore.table;

import androidx.annotation.NonNull;

/** One product of a game: the GameConfig table, keyed by (appKey, productId). */
public class GameConfigTable {
    @NonNull
    public String appKey;
    @NonNull
    public String productId;
    public String cpProductId;
    public String productName;
    public String productDesc;
    public String onlineAmount;
    public String level;

    public GameConfigTable(@NonNull String appKey, @NonNull String productId) {
        this.appKey = appKey;
        this.productId = productId;
    }
}
