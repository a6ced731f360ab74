/*
 * Keeps a local image cache for float ads. It matches files in the app's float_image folder to the
 * given ad list, sorts the cached ads into four buckets by their expired and shown flags, and
 * downloads images for unexpired, uncached ads one at a time. syncCache rebuilds every bucket and
 * starts the download chain; pickAd hands out an ad by bucket priority and moves it to its shown
 * bucket; each download result schedules the next download. The chain stops when 20 images wait
 * unshown in P0 or nothing is left to fetch, and it then trims the expired buckets, while low disk
 * space also deletes expired images. The ad list passed in is shared state, since every deletion
 * removes entries from it.
 */
package com.transsion.gamead.proguard;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.transsion.core.CoreUtil;
import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamecore.util.GameSDKUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FloatAdImageCache{

    /**
     * The list given by the caller is stored as is; both deletion paths remove entries from it, so
     * the caller's list shrinks too.
     */
    private final List<AdInfo> ads;
    /**
     * host.cache supplies refresh(), called after deletions and after each successful pick, and
     * the listeners told about each download.
     */
    private final CacheRef host;
    /**
     * P0 holds ads that are cached and neither expired nor shown. New downloads go in at the
     * front, and 20 entries stop further downloads.
     */
    List<AdInfo> readyList = new ArrayList<>();
    /**
     * P1 holds ads that are cached and expired but not shown.
     */
    List<AdInfo> expiredList = new ArrayList<>();
    /**
     * P2 holds ads that are cached and shown but not expired.
     */
    List<AdInfo> shownList = new ArrayList<>();
    /**
     * P3 holds ads that are cached, expired and shown; it is the first bucket emptied when disk
     * space runs low.
     */
    List<AdInfo> expiredShownList = new ArrayList<>();
    /**
     * Ads with no cached file that are not expired; each download picks one of these at random.
     */
    List<AdInfo> uncachedList = new ArrayList<>();
    /**
     * Every ad matched to a file in the last sync; the four buckets are split from it.
     */
    List<AdInfo> cachedList = new ArrayList<>();
    /**
     * Counts failures since the last success; the retry delay is 5 seconds times this count, and
     * any success resets it to 0.
     */
    int failCount = 0;
    /**
     * True while a download task is scheduled or running, so syncCache and pickAd don't start a
     * second chain; only scheduleCache clears it, when it finds nothing to do.
     */
    boolean caching = false;
    /**
     * Runs one task at a time, so downloads are started one after another and never in parallel.
     * The download callbacks run on whatever thread FileDownloader calls them on; they, the task
     * and the public methods touch the lists only under this object's lock.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Stores both references; no scanning happens until syncCache is called.
     */
    public FloatAdImageCache(List<AdInfo> ads, CacheRef host){
        this.ads = ads;
        this.host = host;
    }


    /**
     * Runs with the lock held after each download and does nothing once P0 holds 20 or more.
     * Otherwise, while free space on the data partition is under 512000 bytes (500 KiB), it
     * deletes the last P3 image, or the last P1 image when P3 is empty, and then measures again.
     * P0 and P2 images are never deleted here. It stops when both buckets are empty or a delete
     * fails, and refreshes the host only if something was removed.
     */
    static void ensureFreeSpace(FloatAdImageCache self){
        if (self.readyList.size() < 20) {

            long sdCardFree = 0;
            File path;
            StatFs stat;
            path = Environment.getDataDirectory();
            stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();

            // blockSize is a long, so the product is computed in 64 bits; for example, 4096-byte
            // blocks with 100 available give 409600, which is below the limit, so a deletion
            // follows.
            sdCardFree = blockSize * stat.getAvailableBlocks();

            boolean needResync = false;


            while(sdCardFree < 512000){
                AdInfo toRemove = null;
                if(self.expiredShownList.size() > 0){
                    toRemove = self.expiredShownList.get(self.expiredShownList.size() - 1);
                    // If the file can't be deleted the loop ends, because the list is unchanged
                    // and the same entry would be tried forever.
                    if(toRemove.imageFile.delete()){
                        self.expiredShownList.remove(toRemove);
                    } else{
                        break;
                    }
                } else if(self.expiredList.size() > 0){
                    toRemove = self.expiredList.get(self.expiredList.size() - 1);
                    if(toRemove.imageFile.delete()){
                        self.expiredList.remove(toRemove);
                    } else{
                        break;
                    }
                } else{
                    break;
                }
                // The deleted ad is dropped from the matched list and from the shared ad list, so
                // later syncs and picks no longer see it.
                self.cachedList.remove(toRemove);
                self.ads.remove(toRemove);
                GameSDKUtils.LOG.d("Float: free space < 500K, delete " + toRemove);
                self.logCounts();
                needResync = true;
                // Free space is measured again after each delete, so the loop ends as soon as the
                // limit is met.
                path = Environment.getDataDirectory();
                stat = new StatFs(path.getPath());
                blockSize = stat.getBlockSize();
                sdCardFree = blockSize * stat.getAvailableBlocks();

            }
            if(needResync){
                self.host.cache.refresh();
            }
        }
    }

    private void logCounts(){
        GameSDKUtils.LOG.d("Float: P0:" + readyList.size() + " P1:" + expiredList.size() + " P2:" + shownList.size() +
                " P3:" + expiredShownList.size() + " Free:" +  uncachedList.size());
    }


    /**
     * Runs when a download chain stops. While P1 and P3 together hold more than 100 ads, it
     * compares the last entry of each bucket and deletes the one whose file has the earlier
     * modification time. For example, a P1 entry at 1000 and a P3 entry at 2000 delete from P1,
     * while equal times delete from P3. The host is refreshed if anything was removed.
     */
    private void trimCache(){
        long expiredFileTime = 0;
        long expiredShowFileTime = 0;
        AdInfo toRemove = null;
        boolean needResync = false;
        // The timestamps are read afresh each round; an empty list counts as 0.
        while(expiredList.size() + expiredShownList.size() > 100){
            expiredFileTime = 0;
            expiredShowFileTime = 0;
            if(expiredList.size() > 0){
                // File.lastModified returns 0 when the file is missing or can't be read, so such
                // an entry is treated like an empty list.
                expiredFileTime = expiredList.get(expiredList.size() - 1).imageFile.lastModified();
            }

            if(expiredShownList.size() > 0){
                expiredShowFileTime = expiredShownList.get(expiredShownList.size() - 1).imageFile.lastModified();
            }
            // P1 goes first when P3 has no time or P1's file is the older; otherwise P3.
            if(expiredFileTime != 0 && (expiredShowFileTime == 0 || expiredFileTime < expiredShowFileTime)){
                toRemove = expiredList.get(expiredList.size() - 1);
                if(toRemove.imageFile.delete()){
                    expiredList.remove(toRemove);
                    cachedList.remove(toRemove);
                    ads.remove(toRemove);
                    GameSDKUtils.LOG.d("Float: P1 + P3 size > 100, delete " + toRemove);
                    logCounts();
                    needResync = true;
                } else{
                    break;
                }
            } else if(expiredShowFileTime != 0){
                toRemove = expiredShownList.get(expiredShownList.size() - 1);
                if(toRemove.imageFile.delete()){
                    expiredShownList.remove(toRemove);
                    cachedList.remove(toRemove);
                    ads.remove(toRemove);
                    GameSDKUtils.LOG.d("Float: P1 + P3 size > 100, delete " + toRemove);
                    logCounts();
                    needResync = true;
                } else{
                    break;
                }
            } else{
                // Both times are 0, so no entry can be ordered and the loop stops instead of
                // spinning.
                break;
            }

        }
        if(needResync){
            host.cache.refresh();
        }
    }


    /**
     * Rebuilds every bucket from scratch. It scans the float_image folder under the app's files
     * directory, sorts the files, and gives each file to the first ad whose image URL ends in the
     * same name. Files that match no ad are deleted. The lock is held throughout, so downloads and
     * picks wait for it to finish.
     */
    public synchronized void syncCache(){
        readyList.clear();
        expiredList.clear();
        shownList.clear();
        expiredShownList.clear();
        uncachedList.clear();
        cachedList.clear();

        List<File> files = FileScanner.scan(CoreUtil.getContext().getFilesDir().toString() + File.separator + "float_image",
                new ArrayList<File>(), null);
        if(files != null && files.size() > 0){
            try{
                Collections.sort(files, new FileTimeComparator());
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        // Matching is by name only: for an image URL ending in /a/b.png, a file named b.png
        // matches, and when several ads share that name the first one in the list wins.
        for(File f : files){
            boolean found = false;
            for(AdInfo ad : ads){
                Uri url = Uri.parse(ad.imageUrl);
                String name = url.getLastPathSegment();
                if(f.getName().equals(name)){
                    ad.cached = true;
                    ad.imageFile = f;
                    found = true;
                    cachedList.add(ad);
                    break;
                }
            }
            if(!found){
                GameSDKUtils.LOG.i("Float: no matched ad info, the image file is deleted. " + f.getName());
                f.delete();
            }
        }
        GameSDKUtils.LOG.i("Float: all cached image " + cachedList.size());

        // Expired ads without an image are left out, so they are never downloaded.
        for(AdInfo adInfo : ads){
            if(!adInfo.cached){
                if(!adInfo.expired){
                    uncachedList.add(adInfo);
                }
            }
        }

        // Matched ads are split by their two flags: both set goes to P3, only expired goes to P1,
        // only shown goes to P2, and neither goes to P0.
        for(AdInfo info : cachedList){
            if(info.expired && info.showed){
                expiredShownList.add(info);
            } else if(info.expired || info.showed){
                if(info.expired){
                    expiredList.add(info);
                } else{
                    shownList.add(info);
                }
            } else{
                readyList.add(info);
            }
        }
        GameSDKUtils.LOG.d("Float: ImageSyncService beginSync.");
        GameSDKUtils.LOG.d("Float: available ad list that has no cache image. " + uncachedList.size());
        logCounts();
        // A chain that is already running keeps going and reads the new lists; otherwise one
        // starts at once.
        if(!caching){
            GameSDKUtils.LOG.d("Float: begin cahe image.");
            this.scheduleCache(0);
        }
    }

    /**
     * 随机挑选一张图片
     * @return ad
     */
    public synchronized AdInfo pickAd(){
        AdInfo ad = null;
        int index = 0;
        // Priority is P0, then P1, then P2, then P3, with a uniform random choice inside the first
        // non-empty bucket. A P0 pick moves to P2 and a P1 pick moves to P3, and both are marked
        // shown; P2 and P3 picks stay where they are. If all four buckets are empty, the result is
        // null.
        if(readyList.size() > 0){
            index = new Random().nextInt(readyList.size());
            ad = readyList.get(index);
            GameSDKUtils.LOG.i("Float: show on P0 image, rand index " + index);
            ad.showed = true;
            shownList.add(ad);
            readyList.remove(ad);
        } else if(expiredList.size() > 0){
            index = new Random().nextInt(expiredList.size());
            ad = expiredList.get(index);
            GameSDKUtils.LOG.i("Float: show on P1 image, rand index " + index);
            ad.showed = true;
            expiredShownList.add(ad);
            expiredList.remove(ad);
        } else if(shownList.size() > 0){
            index = new Random().nextInt(shownList.size());
            ad = shownList.get(index);
            GameSDKUtils.LOG.i("Float: show on P2 image, rand index " + index);
        } else if(expiredShownList.size() > 0){
            index = new Random().nextInt(expiredShownList.size());
            ad = expiredShownList.get(index);
            GameSDKUtils.LOG.i("Float: show on P3 image, rand index " + index);
        }
        logCounts();
        // A pick can drop P0 below 20, so an idle chain is restarted after 5 seconds.
        if(!caching){
            scheduleCache(5);
        }
        if(ad != null){
            host.cache.refresh();
        }
        return ad;
    }

    /**
     * Every caller here holds the object's lock, which this method relies on because it reads and
     * writes the lists. With fewer than 20 ads in P0 and at least one uncached ad, it marks
     * caching and schedules one download after delay seconds. Otherwise it clears caching and
     * trims the expired buckets. Each download result calls this again, which forms the chain.
     */
    private void scheduleCache(int delay){
        if(readyList.size() < 20){
            if(uncachedList.size() > 0){
                caching = true;
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        final AdInfo info;
                        // Only the choice of ad is made under the lock; the listeners and the
                        // start of the download run without it.
                        synchronized(FloatAdImageCache.this){
                            // A resync may have emptied the list since this was scheduled.
                            if(uncachedList.isEmpty()){
                                scheduleCache(0);
                                return;
                            }
                            // A failed ad stays in the uncached list and may be drawn again on a
                            // later round.
                            int index = new Random().nextInt(uncachedList.size());
                            info = uncachedList.get(index);
                        }
                        GameSDKUtils.LOG.d("Float: begin download. after delay " + delay + " seconds. " + info.toString());
                        // Listeners hear about the ad before its download starts.
                        for(FloatAdCache.CacheListener listener : host.cache.listeners){
                            listener.onAdFetched(info);
                        }
                        FileDownloader.getInstance().download(
                                info.imageUrl,
                                "float_image",
                                new FileDownloader.DownloadCallback() {
                                    @Override
                                    public void onSuccess(String uri, File file) {
                                        synchronized(FloatAdImageCache.this){
                                            // A result that arrives after P0 has reached 20 is not
                                            // added to any bucket and ends the chain, but the
                                            // free-space check still runs.
                                            if(readyList.size() < 20){
                                                GameSDKUtils.LOG.d("Float: image download success. " + uri);
                                                boolean validImage = true;
                                                String pathName = file.getPath();
                                                // Decoding with inJustDecodeBounds reads only the
                                                // header; outWidth stays -1 when the file can't be
                                                // decoded as an image, and such a file is then
                                                // deleted.
                                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                                opts.inJustDecodeBounds = true;
                                                BitmapFactory.decodeFile(pathName, opts);
                                                if(opts.outWidth == -1){
                                                    validImage = false;
                                                }
                                                // The ad leaves the uncached list whether or not its
                                                // image was valid, so a rejected image is not
                                                // downloaded again until the next sync.
                                                uncachedList.remove(info);
                                                if(validImage){
                                                    info.imageFile = file;
                                                    // Inserting at index 0 keeps the newest download at
                                                    // the front of P0.
                                                    readyList.add(0, info);
                                                } else{
                                                    file.delete();
                                                    GameSDKUtils.LOG.d("Float: the file is not image, remove this float ad.");
                                                }
                                                logCounts();
                                                // Queues the next download of the chain 5 seconds
                                                // later.
                                                scheduleCache(5);
                                                logCounts();
                                                for(FloatAdCache.CacheListener listener : host.cache.listeners){
                                                    listener.onCacheLoaded();
                                                }
                                                for(FloatAdCache.CacheListener listener : host.cache.listeners){
                                                    listener.onAdFetchResult(info, true, "success");
                                                }
                                            } else{
                                                // P0 is full: this ends the chain and clears caching.
                                                scheduleCache(5);
                                            }
                                            // The free-space check runs after every success but
                                            // does nothing once P0 holds 20.
                                            ensureFreeSpace(FloatAdImageCache.this);
                                            // Any success, even one whose result was rejected or
                                            // dropped, resets the backoff.
                                            failCount = 0;
                                        }
                                    }

                                    @Override
                                    public void onFailure(String uri, String message) {
                                        synchronized(FloatAdImageCache.this){
                                            failCount++;
                                            for(FloatAdCache.CacheListener listener : host.cache.listeners){
                                                listener.onAdFetchResult(info, false, message);
                                            }
                                            GameSDKUtils.LOG.d("Float: image download failed. wait " + failCount * 5 + " seconds. " + uri);
                                            // The backoff grows linearly and has no cap: the first
                                            // failure waits 5 seconds, and the third failure in a
                                            // row waits 15.
                                            scheduleCache(5 * failCount);
                                        }
                                    }
                                });
                    }
                },
                delay,
                TimeUnit.SECONDS);
            } else{
                // Nothing is left to fetch, so the chain ends and the expired buckets are trimmed.
                caching = false;
                GameSDKUtils.LOG.d("Float: no available ad to cache image.");
                this.trimCache();
            }

        } else{
            caching = false;
            GameSDKUtils.LOG.d("Float: " + readyList.size() + " images are not shown. stop cache");
            this.trimCache();
        }
    }
}
