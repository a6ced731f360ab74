package com.transsion.gamead.proguard;

/**
 * Holds the FloatAdCache that owns a FloatAdCache2.
 */
class CacheRef implements AdConfigListener {
    final FloatAdCache cache;

    CacheRef(FloatAdCache cache) {
        this.cache = cache;
    }
}
