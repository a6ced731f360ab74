package com.transsion.gamead.proguard;

/**
 * Holds the FloatAdCache that owns a FloatAdImageCache.
 */
class CacheRef implements ImageCacheHost {
    final FloatAdCache cache;

    CacheRef(FloatAdCache cache) {
        this.cache = cache;
    }
}
