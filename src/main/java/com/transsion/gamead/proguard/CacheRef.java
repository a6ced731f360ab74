package com.transsion.gamead.proguard;

/**
 * Holds the FloatAdCache that owns a FloatAdImageCache.
 */
class CacheRef implements AdConfigListener {
    final FloatAdCache cache;

    CacheRef(FloatAdCache cache) {
        this.cache = cache;
    }
}
