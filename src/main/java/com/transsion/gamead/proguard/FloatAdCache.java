/*
 * Singleton that pages the float ad list from a Fetcher on a single background thread. It merges
 * the completed list into a stored list, saves that list as JSON in shared preferences, and hands
 * it to FloatAdImageCache, which pickAd and hasPending read. startFetch lets only one fetch run at
 * a time through the static fetching flag. ResponseCallback clears that flag, then either records
 * the page through onFetchResult or, when total is -1, schedules retries and registers a network
 * observer that restarts fetching. Paging continues through hasMore, which calls startFetch while
 * fewer items than total have arrived.
 */
package com.transsion.gamead.proguard;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamecore.util.SingleThreadPoolUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FloatAdCache {
    private final Fetcher fetcher;
    /**
     * Static, so it is shared by all instances. It is set under the class lock in startFetch,
     * cleared in onResponse, and read by the network observer and RetryTask.
     */
    static volatile boolean fetching;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
    private List<AdInfo> fetched = new ArrayList<>();
    private List<AdInfo> stored = new ArrayList<>();
    /**
     * Pages start at 1 and advance after each recorded page, under the write lock.
     */
    private int page = 1;
    /**
     * 0 means no total has been reported yet, which hasMore treats as more to fetch.
     */
    private int total = 0;
    private static volatile FloatAdCache instance;
    private volatile Observer<Integer> netObserver;
    private final int pageSize;
    public static int retryCount = 0;
    List<CacheListener> listeners = new ArrayList<>();
    private FloatAdImageCache imageCache;
    /**
     * Posted 30 s after a failed request. Its hasMore call restarts the fetch while the list is
     * incomplete; the log is the only other effect.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (hasMore()) {
                GameSDKUtils.LOG.i("Float: Ad load failed, try again. " + getClass().getSimpleName() + " try " + retryCount);
            }
        }
    };


    /**
     * loadStored must run before the image cache is built, because it replaces the stored list
     * object that the image cache is handed.
     */
    private FloatAdCache(Fetcher fetcher, int pageSize) {
        this.fetcher = fetcher;
        this.pageSize = pageSize;
        loadStored();
        startFetch();
        imageCache = new FloatAdImageCache(stored, new CacheRef(this));
    }


    /**
     * The check and set happen under the class lock, so concurrent callers start at most one
     * fetch; a null fetcher makes this a no-op.
     */
    final void startFetch() {
        if (fetcher == null) return;
        //如果正在拉取数据，则放弃本次调用
        synchronized (FloatAdCache.class) {
            if (fetching) return;
            fetching = true;
        }
        SingleThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The page value is read when the task runs on the pool thread.
                fetcher.loadFloatAds(new ResponseCallback(FloatAdCache.this), page, pageSize);
            }
        });
    }

    /**
     * Non-release builds write plain preferences and release builds write encrypted ones, both
     * under the same key that loadStored reads.
     */
    final void refresh() {
        String json = new Gson().toJson(stored);
        if (!GameCoreInitializer.get().getEnv().equals("release")) {
            SharedPreferencesUtil.getInstance("float_list")
                    .putString("sp.key.image.list", json);
        } else {
            EncryptedSpUtil.getSecuritySp().edit()
                    .putString("sp.key.image.list", json).apply();
        }

    }


    static void onFetchResult(FloatAdCache cache, LoadCallback callback, Integer page, List<AdInfo> list, int total) {
        // -1 marks a failed request, so nothing is recorded and the page does not advance.
        if (total == -1) return;
        cache.total = total;
        int size = list == null ? 0 : list.size();
        // The write lock covers both the append and the page increment; null items are logged and
        // skipped.
        cache.writeLock.lock();
        //写入获取到的列表中
        for (int i = 0; i < size; i++) {
            if (list.get(i) != null) {
                cache.fetched.add(list.get(i));
            } else {
                GameSDKUtils.LOG.e("Float: add item is null. index is " + i);
            }
        }
        cache.page++;
        cache.writeLock.unlock();
        //如果没有更多数据了，就写到磁盘里
        // An empty page ends the paging too, whatever the total says.
        if (size == 0 || !cache.hasMore()) {
            // Merge example: stored has ids A and B, fetched has B and C. A is left expired, B is
            // updated from the fetched copy and unexpired, and C is appended.
            for (AdInfo adInfo : cache.stored) {
                adInfo.expired = true;
            }
            for (AdInfo fetchedInfo : cache.fetched) {
                AdInfo storedInfo = null;
                for (AdInfo info : cache.stored) {
                    if (fetchedInfo.id.equals(info.id)) {
                        storedInfo = info;
                        storedInfo.clone(fetchedInfo);
                        storedInfo.expired = false;
                        break;
                    }
                }
                if (storedInfo == null) {
                    cache.stored.add(fetchedInfo);
                }

            }
            // The merged list is saved before the image cache syncs with it.
            cache.refresh();
            cache.imageCache.syncCache();
        }
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static FloatAdCache getInstance() {
        // Double-checked locking on the volatile field builds the single instance once, with a
        // page size of 100.
        if (instance == null) {
            synchronized (FloatAdCache.class) {
                if (instance == null) {
                    AdInitializer manager = AdInitializer.get();
                    FloatAdLoader fetcher = new FloatAdLoader(manager.getAppKey(), TrackerHelper.getTracker(FloatAdRequestListener.class));
                    instance = new FloatAdCache(fetcher, 100);
                }
            }
        }
        return instance;

    }

    private void loadStored() {
        String json;
        if (!GameCoreInitializer.get().getEnv().equals("release")) {
            json = SharedPreferencesUtil.getInstance("float_list")
                    .getString("sp.key.image.list", "[]");
        } else {
            json = EncryptedSpUtil.getSecuritySp()
                    .getString("sp.key.image.list", "[]");
        }
        // With no saved JSON, stored stays an empty list.
        if (TextUtils.isEmpty(json)) return;
        stored = new Gson().fromJson(json, new TypeToken<List<AdInfo>>() {
        }.getType());
        GameSDKUtils.LOG.d("Float: load()-> load float ad info form storage. " + " , size = " + stored.size());
    }

    /** Makes sure the ad list is being fetched; the first fetch starts with the cache. */
    public void preload() {
        startFetch();
    }

    /**
     * True when any of the four image-cache lists holds an entry.
     */
    public boolean hasPending() {
        return imageCache.readyList.size()
                + imageCache.expiredList.size()
                + imageCache.shownList.size()
                + imageCache.expiredShownList.size() > 0;
    }

    /**
     * This check also has a side effect: with total 250 and 200 fetched it starts a fetch and
     * returns true; with 250 fetched it returns false.
     */
    public boolean hasMore() {
        if (total == 0 || this.fetched.size() < total) {
            startFetch();
            return true;
        }
        GameSDKUtils.LOG.d("Float: request finished.");

        return false;
    }


    /**
     * 设置用户网络变化的监听.如果已经设置过监听，放弃设置
     */
    static void addNetObserver(FloatAdCache adCache) {
        // Locking on the cache keeps at most one observer registered. The registration is posted
        // because observeForever needs the main thread.
        synchronized (adCache) {
            if (adCache.netObserver != null) {
                GameSDKUtils.LOG.i("Float: addNetStateObserver()-> ever add observer");
            } else {
                NetStateSync.getNetState();
                adCache.netObserver = new FloatNetStateObserver(adCache);
                GameCoreInitializer.get().mainThreadHandler.post(new AddObserverTask(adCache, adCache.netObserver));

            }
        }
    }

    static void removeNetObserver(FloatAdCache adCache) {
        // The field is cleared under the same lock, and the removal of the old observer is posted
        // to the main thread.
        synchronized (adCache) {
            Observer<Integer> oldObserver = adCache.netObserver;
            if (oldObserver != null) {
                adCache.netObserver = null;
                GameCoreInitializer.get().mainThreadHandler.post(new RemoveObserverTask(adCache, oldObserver));
            }
        }
    }

    /**
     * No duplicate check and no locking; the same listener can be added twice.
     */
    public void addListener(CacheListener listener) {
        listeners.add(listener);
    }

    public AdInfo pickAd() {
        return imageCache.pickAd();
    }

    public interface CacheListener {
        void onCacheLoaded();

        void onAdFetched(AdInfo adInfo);

        void onAdFetchResult(AdInfo adInfo, boolean success, String message);
    }

    public interface LoadCallback<T> {
    }

    public static class ResponseCallback implements LoadCallback {

        /**
         * A weak reference, so a pending request does not keep the cache alive; a response for a
         * collected cache is ignored.
         */
        private final WeakReference<FloatAdCache> cacheRef;

        public ResponseCallback(FloatAdCache cache) {
            this.cacheRef = new WeakReference<>(cache);
        }

        /**
         * @param page 请求的页码
         * @param list 请求结果
         * @param total 广告总数，为-1 说明获取失败
         */
        public void onResponse(Integer page, List list, int total) {
            FloatAdCache adCache = cacheRef.get();
            if (adCache == null) return;
            // Cleared first so that a retry or the network observer can start a new fetch.
            fetching = false;
            if (total == -1) {
                // Allows up to 3 retries, 30 s apart, while the network state is not -1. On the
                // fourth failure, or when offline, the count resets and pending retries are
                // cancelled. In both cases the network observer is added.
                if (++retryCount <= 3 && NetStateSync.getNetState() != -1) {
                    GameSDKUtils.LOG.i("Float: Ad request failed, try after 30000 try times " + retryCount);
                    GameCoreInitializer.get().mainThreadHandler.postDelayed(getInstance().retryRunnable, 30000L);
                } else {
                    GameSDKUtils.LOG.i("Float: try finished and still failed.");
                    onFetchResult(adCache, this, page, list, total);
                    retryCount = 0;
                    GameCoreInitializer.get().mainThreadHandler.removeCallbacks(getInstance().retryRunnable);
                }
                addNetObserver(getInstance());
            } else {
                // On success the page is recorded, the retry count resets, any pending retry is
                // cancelled and the network observer is removed.
                onFetchResult(adCache, this, page, list, total);
                retryCount = 0;
                GameCoreInitializer.get().mainThreadHandler.removeCallbacks(getInstance().retryRunnable);
                removeNetObserver(getInstance());
            }
        }
    }

    public interface Fetcher {
        void loadFloatAds(LoadCallback callback, int requestPage, int requestCount);
    }
}
