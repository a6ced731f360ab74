/*
 * Storage layer for events and configuration, backed by the "athena.db" database and two
 * directories under the app's files dir. Most methods pass straight to AthenaDatabase, send any
 * SdkException to the crash reporter and then return a fallback (null, 0, -1 or false) instead of
 * rethrowing. The file methods work on the event directory: loadPendingFiles claims files for
 * upload by renaming them, and cleanupEvents deletes files whose report id was acknowledged before
 * deleting the matching database rows. The raw directory is deleted wholesale by loadPendingFiles,
 * cleanupEvents and clearStorage.
 */
package com.transsion.athena.data.storage;

import athena.sdk.core.config.ConfigManager;
import athena.sdk.core.file.FileUploadItem;
import athena.sdk.core.file.FileUtils;
import athena.sdk.core.file.UploadItem;
import athena.sdk.core.util.Properties;

import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.transsion.athena.config.data.model.StoragePaths;
import com.transsion.athena.config.data.model.TidConfigBean;
import com.transsion.athena.config.data.model.TidGroupConfig;
import com.transsion.athena.data.AppIdData;
import com.transsion.athena.data.AthenaDatabase;
import com.transsion.athena.data.DataCallback;
import com.transsion.athena.data.EventQueryResult;
import com.transsion.athena.data.EventStats;
import com.transsion.athena.data.Track;
import com.transsion.core.CoreUtil;
import com.transsion.crash.CrashReporter;
import com.transsion.crash.SdkException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EventStore {
    private AthenaDatabase database;
    private String filesDir;

    /**
     * Properties are loaded before the database is opened; the files dir path is read once and
     * cached for every later path.
     */
    public EventStore() {
        Properties.load();
        database = new AthenaDatabase(CoreUtil.getContext(), "athena.db");
        filesDir = CoreUtil.getContext().getFilesDir().getPath();
    }

    public interface FileCallback {
        void onFileReady(UploadItem data);

    }


    /**
     * For one tid, hands each claimable event file to the callback. A name already containing
     * "upload" is passed on as it is. An f_ or r_ file is first renamed with "upload" plus the
     * current millis appended, e.g. "f_7-a" becomes "f_7-aupload" followed by digits. Any other
     * name is skipped.
     */
    public void loadPendingFiles(long tid, FileCallback callback) {
        String eventFilePath = filesDir + File.separator + StoragePaths.EVENT_DIR;
        File eventFileDir = new File(eventFilePath);
        if (eventFileDir.exists()) {
            List<File> pendingFiles = FileUtils.listEventFiles(eventFilePath, tid);
            for (File file : pendingFiles) {
                File temp = null;
                if (!file.getName().contains("upload")) {
                    // Mark the file as being uploaded by renaming it
                    if (file.getName().startsWith("f_") || file.getName().startsWith("r_")) {
                        temp = new File(file.getPath() + "upload" + System.currentTimeMillis());
                        if (!file.renameTo(temp)) {
                            // If the rename fails the file is not handed out on this pass.
                            temp = null;
                        }
                    }
                } else {
                    temp = file;
                }
                if (temp != null) {
                    // The tid config is looked up again for each file.
                    callback.onFileReady(new FileUploadItem(tid, temp, ConfigManager.getInstance().getTidConfig(tid)));
                }
            }
        }
        // The raw directory is deleted after all callbacks, whether or not the event directory
        // existed; failures are only logged.
        String rawFilePath = filesDir + File.separator + StoragePaths.RAW_DIR;
        File rawFileDir = new File(rawFilePath);
        if (rawFileDir.exists()) {
            try {
                FileUtils.deleteDir(rawFilePath);
            } catch (Exception e) {
                Properties.logger.e(Log.getStackTraceString(e));
            }
        }
    }

    public void enableDatabase() {
        database.setEnabled(true);
    }

    /**
     * Returns null when the query throws, so callers must handle null as well as an empty list.
     */
    public List<AppIdData> getAppIdData() {
        try {
            return database.queryAppIdData(AthenaDatabase.DataType.APPID_CONFIG);
        } catch (SdkException e) {
            // The exception goes to the crash reporter.
            CrashReporter.getInstance().trackException(e);
        }
        return null;
    }

    public void queryAppIdConfigs(DataCallback<SparseArray<TidGroupConfig>> callback) {
        try {
            database.queryAppIdConfigs(callback);
        } catch (SdkException e) {
            CrashReporter.getInstance().trackException(e);
        }
    }

    public void saveAppIdConfig(TidGroupConfig config, boolean isCore) {
        try {
            database.saveAppIdConfig(AthenaDatabase.DataType.APPID_CONFIG, config, isCore);
        } catch (SdkException e) {
            CrashReporter.getInstance().trackException(e);
        }
    }

    public void saveTidConfig(TidConfigBean config) {
        try {
            database.saveTidConfig(AthenaDatabase.DataType.TID_CONFIG, config);
        } catch (SdkException e) {
            CrashReporter.getInstance().trackException(e);
        }
    }

    public void saveAppIdData(AppIdData appIdData) {
        try {
            database.saveAppIdData(AthenaDatabase.DataType.APPID_CONFIG, appIdData);
        } catch (SdkException e) {
            CrashReporter.getInstance().trackException(e);
        }
    }

    public void saveAppIdDataList(List<AppIdData> appIdData) {
        try {
            database.saveAppIdDataList(AthenaDatabase.DataType.APPID_CONFIG, appIdData);
        } catch (SdkException e) {
            CrashReporter.getInstance().trackException(e);
        }
    }

    public int saveEvent(Track track) {
        // Track flags 1 and 2 are stored with a real-time value of 1; every other flag is stored
        // with 0.
        int realTimeValue = 0;
        if (track.getTrackFlag() == 1 || track.getTrackFlag() == 2) {
            realTimeValue = 1;
        }
        try {
            return database.saveEvent(AthenaDatabase.DataType.EVENTS, track, realTimeValue);
        } catch (SdkException e) {
            CrashReporter.getInstance().trackException(e);
        }

        // 0 is the fallback when the database throws.
        return 0;
    }

    public int saveEvents(ArrayList<Track> tracks, DataCallback<LongSparseArray<Integer>> callback) {
        try {
            return database.saveEvents(AthenaDatabase.DataType.EVENTS, tracks, callback);
        } catch (SdkException e) {
            CrashReporter.getInstance().trackException(e);
        }
        return 0;
    }

    public int countEvents(long appIdUp, long appIdDown, String tid) {
        try {
            return database.countEvents(AthenaDatabase.DataType.EVENTS, appIdUp, appIdDown, tid);
        } catch (SdkException e) {
            CrashReporter.getInstance().trackException(e);
        }
        return 0;
    }

    public EventQueryResult queryEvents(long appIdUp, long appIdDown, String tid, int pageNo, int pageSize) {
        try {
            return database.queryEvents(AthenaDatabase.DataType.EVENTS, appIdUp, appIdDown, tid, pageNo, pageSize);
        } catch (SdkException e) {
            CrashReporter.getInstance().trackException(e);
        }
        return null;
    }

    /**
     * With cleanFiles set, f_ and r_ files are deleted only when their parsed id is in reportIds,
     * e.g. "r_42-x" with reportIds [42]; every other file in the event directory is deleted. The
     * database rows for reportIds are deleted whether or not cleanFiles is set.
     */
    public void cleanupEvents(List<Long> reportIds, boolean cleanFiles, DataCallback<String> callback) {
        if (cleanFiles) {
            String eventFilePath = filesDir + File.separator + StoragePaths.EVENT_DIR;
            File eventFileDir = new File(eventFilePath);
            if (eventFileDir.exists()) {
                List<File> fileList = FileUtils.listFiles(eventFilePath);
                for (File file : fileList) {
                    String fileName = file.getName();
                    if (fileName.startsWith("f_") || fileName.startsWith("r_")) {
                        // The report id sits between the two-character prefix and the first '-'
                        long reportId = Long.parseLong(fileName.substring(2, fileName.indexOf('-')));
                        if (reportIds.contains(reportId)) {
                            boolean clear = FileUtils.deleteFile(file);
                            Properties.logger.d("cleanupEvents deleteFile " + fileName + " " + clear);
                        }
                        // Prefixed files whose id was not listed are kept for a later upload.
                        continue;
                    }
                    // Files without an f_ or r_ prefix are deleted unconditionally.
                    boolean clear = FileUtils.deleteFile(file);
                    Properties.logger.d("cleanupEvents deleteFile " + fileName + " " + clear);
                }
            }
            String rawFilePath = filesDir + File.separator + StoragePaths.RAW_DIR;
            File rawFileDir = new File(rawFilePath);
            if (rawFileDir.exists()) {
                try {
                    FileUtils.deleteDir(rawFilePath);
                } catch (Exception e) {
                    Properties.logger.e(Log.getStackTraceString(e));
                }
            }
        }
        try {
            database.deleteEvents(AthenaDatabase.DataType.EVENTS, reportIds, callback);
        } catch (SdkException e) {
            CrashReporter.getInstance().trackException(e);
        }
    }

    /**
     * Returns -1 rather than 0 when the database throws.
     */
    public int loadEvents(int limit, DataCallback<String> callback) {
        try {
            return database.loadEvents(AthenaDatabase.DataType.EVENTS, limit, callback);
        } catch (SdkException e) {
            CrashReporter.getInstance().trackException(e);
        }
        return -1;
    }

    /**
     * True only when the delete completed without an SdkException.
     */
    public boolean deleteEvent(int eventId) {
        try {
            database.deleteEvent(AthenaDatabase.DataType.EVENTS, eventId);
            return true;
        } catch (SdkException e) {
            CrashReporter.getInstance().trackException(e);
        }
        return false;
    }

    public void updateAppIdDataStatus(List<AppIdData> list, int type) {
        try {
            database.updateAppIdDataStatus(AthenaDatabase.DataType.APPID_CONFIG, list, type);
        } catch (SdkException e) {
            CrashReporter.getInstance().trackException(e);
        }
    }

    /**
     * Passes DataType.EVENTS, not APPID_CONFIG, even though it updates AppIdData entries.
     */
    public void updateAppIdDataByKey(List<AppIdData> list, String sessionId) {
        try {
            database.updateAppIdDataByKey(AthenaDatabase.DataType.EVENTS, list, sessionId);
        } catch (SdkException e) {
            CrashReporter.getInstance().trackException(e);
        }
    }

    public void updateEventStatus(String sessionId, long appId) {
        try {
            database.updateEventStatus(AthenaDatabase.DataType.EVENTS, sessionId, appId);
        } catch (SdkException e) {
            CrashReporter.getInstance().trackException(e);
        }
    }

    /**
     * sqlSuffix is passed unchanged to the database query.
     */
    public void queryEventStats(List<AppIdData> list, long minId, String sqlSuffix, DataCallback<SparseArray<EventStats>> callback) {
        try {
            database.queryEventStats(AthenaDatabase.DataType.EVENTS, list, minId, sqlSuffix, callback);
        } catch (SdkException e) {
            CrashReporter.getInstance().trackException(e);
        }
    }

    /**
     * clearAll runs outside the try, so its exceptions propagate. The two directory deletions
     * share one try, so if deleting the event directory throws, the raw directory is left and the
     * error is only logged.
     */
    public void clearStorage() {
        database.clearAll();
        try {
            FileUtils.deleteDir(filesDir + File.separator + StoragePaths.EVENT_DIR);
            FileUtils.deleteDir(filesDir + File.separator + StoragePaths.RAW_DIR);
        } catch (Exception e) {
            Properties.logger.e(Log.getStackTraceString(e));
        }
    }
}
