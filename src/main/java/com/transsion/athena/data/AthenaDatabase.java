/*
 * Creates four tables on first open and wraps each read or write in run, which picks the readable
 * or writable database and skips writes while the store is disabled. Each event row carries a tid;
 * range queries compare it with app id bounds, and an upload session marks the rows it claims by
 * writing its id into their session column. Batch saves run inside one transaction, while
 * deleteEvents removes ids one by one outside any transaction. Callbacks are called synchronously,
 * before the method returns.
 */
package com.transsion.athena.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.transsion.athena.config.data.model.TidConfigBean;
import com.transsion.athena.config.data.model.TidGroupConfig;
import com.transsion.crash.SdkException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Athena's SQLite store: events, the upload state of each app id, and the group and tid configs.
 * Every storage error comes out as an SdkException named after the operation. An event's id is
 * its report id: the uploader names its files after it.
 */
public class AthenaDatabase extends SQLiteOpenHelper {
    /**
     * Tags each call with a data kind; only its name is used, as the second value of a thrown
     * SdkException.
     */
    public enum DataType {
        EVENTS, APPID_CONFIG, TID_CONFIG
    }

    /**
     * The event SQL in queryEventStats spells out "events" instead of using this constant, so
     * renaming the table means changing both.
     */
    private static final String EVENTS = "events";
    private static final String APP_ID = "app_id";
    private static final String GROUP_CONFIG = "group_config";
    private static final String TID_CONFIG = "tid_config";

    /**
     * Volatile so a change made on one thread is seen by calls on other threads. It gates writes
     * only; reads still run while the store is disabled.
     */
    private volatile boolean enabled = true;

    /**
     * Database version 1 with no cursor factory; name is the database file name.
     */
    public AthenaDatabase(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is AUTOINCREMENT, so ids only grow and are never reused after deletes. That makes
        // ordering by _id mean oldest first and lets queryEventStats use _id > minId. realtime
        // holds 1 or 0, and session stays NULL until an upload claims the row.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, tid INTEGER NOT NULL, event TEXT NOT NULL, data TEXT, time INTEGER NOT NULL, realtime INTEGER NOT NULL, session TEXT)");
        // One row per app id; saving the same id again replaces its row.
        db.execSQL("CREATE TABLE app_id (app_id INTEGER PRIMARY KEY, status INTEGER NOT NULL, session TEXT)");
        // Group configs are keyed by priority, with the config stored as JSON text and core as 1
        // or 0.
        db.execSQL("CREATE TABLE group_config (priority INTEGER PRIMARY KEY, config TEXT NOT NULL, core INTEGER NOT NULL)");
        // tid is the key, so saving a tid again replaces its event name.
        db.execSQL("CREATE TABLE tid_config (tid INTEGER PRIMARY KEY, event TEXT)");
    }

    /**
     * Does nothing, so raising the version passed in the constructor leaves the existing tables
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** A disabled store skips every write. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * One unit of work on an open database; JSONException is declared so JSON building inside it
     * can reach run.
     */
    private interface Operation<T> {
        T run(SQLiteDatabase db) throws JSONException;
    }

    /**
     * write chooses getWritableDatabase, which may create or open the file. skipped is returned
     * unchanged when the store refuses a write. Any RuntimeException, including the SQLException
     * thrown by insertOrThrow, and any JSONException becomes an SdkException labelled sql_ plus
     * the name, for example sql_saveEvent.
     */
    private <T> T run(DataType type, String name, boolean write, T skipped, Operation<T> operation) throws SdkException {
        if (write && !enabled) {
            return skipped;
        }
        try {
            return operation.run(write ? getWritableDatabase() : getReadableDatabase());
        } catch (RuntimeException | JSONException e) {
            throw new SdkException("sql_" + name, type.name(), e);
        }
    }

    /**
     * Fills every events column except _id, which SQLite assigns, and session, which stays NULL.
     */
    private static ContentValues eventValues(Track track, int realTime) {
        ContentValues values = new ContentValues();
        values.put("tid", track.tid);
        values.put("event", track.event);
        values.put("data", track.data);
        values.put("time", track.time);
        values.put("realtime", realTime);
        return values;
    }

    /**
     * Writes the new row id back into the track and returns it cast to int. When the store is
     * disabled it returns 0 and leaves the track untouched.
     */
    public int saveEvent(DataType type, Track track, int realTime) throws SdkException {
        return run(type, "saveEvent", true, 0, new Operation<Integer>() {
            @Override
            public Integer run(SQLiteDatabase db) throws JSONException {
                track.id = db.insertOrThrow(EVENTS, null, eventValues(track, realTime));
                return (int) track.id;
            }
        });
    }

    /** Saves all tracks in one transaction and tells the callback how many were saved per tid. */
    public int saveEvents(DataType type, ArrayList<Track> tracks, DataCallback<LongSparseArray<Integer>> callback) throws SdkException {
        return run(type, "saveEvents", true, 0, new Operation<Integer>() {
            @Override
            public Integer run(SQLiteDatabase db) throws JSONException {
                LongSparseArray<Integer> perTid = new LongSparseArray<>();
                db.beginTransaction();
                try {
                    for (Track track : tracks) {
                        // A trackFlag of 1 or 2 is stored as realtime 1; any other flag is stored
                        // as 0.
                        int realTime = track.trackFlag == 1 || track.trackFlag == 2 ? 1 : 0;
                        // insertOrThrow stops the loop at the first failure, and endTransaction
                        // then rolls back every row, although earlier tracks already hold their
                        // ids.
                        track.id = db.insertOrThrow(EVENTS, null, eventValues(track, realTime));
                        // Counts rows per tid: two tracks of tid 7 and one of tid 9 give {7: 2, 9:
                        // 1}.
                        perTid.put(track.tid, perTid.get(track.tid, 0) + 1);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // The callback runs only after the commit, so it never hears counts for a
                // rolled-back batch.
                if (callback != null) {
                    callback.onData(perTid);
                }
                // Equals the number of rows inserted, because any failure throws before this
                // point.
                return tracks.size();
            }
        });
    }

    /**
     * BETWEEN includes both ends; the extra tid clause is added only when tid is non-empty.
     */
    private static String eventFilter(String tid) {
        return "tid BETWEEN ? AND ?" + (tid == null || tid.isEmpty() ? "" : " AND tid = ?");
    }

    /**
     * The argument order matches the filter, lower bound first: appIdDown 100, appIdUp 200 and tid
     * "150" bind 100, 200 and 150 in that order.
     */
    private static String[] eventArgs(long appIdUp, long appIdDown, String tid) {
        return tid == null || tid.isEmpty()
                ? new String[]{String.valueOf(appIdDown), String.valueOf(appIdUp)}
                : new String[]{String.valueOf(appIdDown), String.valueOf(appIdUp), tid};
    }

    /** Counts the events whose tid lies from appIdDown to appIdUp, narrowed to one tid when given. */
    public int countEvents(DataType type, long appIdUp, long appIdDown, String tid) throws SdkException {
        return run(type, "countEvents", false, 0, new Operation<Integer>() {
            @Override
            public Integer run(SQLiteDatabase db) {
                // queryNumEntries runs a count(*) with this filter; the long result is cast to
                // int.
                return (int) DatabaseUtils.queryNumEntries(db, EVENTS, eventFilter(tid), eventArgs(appIdUp, appIdDown, tid));
            }
        });
    }

    /** One page (from 0) of the events that countEvents counts, oldest first. */
    public EventQueryResult queryEvents(DataType type, long appIdUp, long appIdDown, String tid, int pageNo, int pageSize) throws SdkException {
        // The total is counted in a separate call before the page is read, so rows saved in
        // between can make total and page disagree.
        int total = countEvents(type, appIdUp, appIdDown, tid);
        return run(type, "queryEvents", false, null, new Operation<EventQueryResult>() {
            @Override
            public EventQueryResult run(SQLiteDatabase db) throws JSONException {
                List<Track> tracks = new ArrayList<>();
                // Sorted by _id, with LIMIT given as offset,size: page 2 with size 50 skips 100
                // rows and reads the next 50. The offset is computed as a long so that large page
                // numbers cannot overflow int.
                try (Cursor c = db.query(EVENTS, null, eventFilter(tid), eventArgs(appIdUp, appIdDown, tid), null, null,
                        "_id", (long) pageNo * pageSize + "," + pageSize)) {
                    while (c.moveToNext()) {
                        tracks.add(readTrack(c));
                    }
                }
                return new EventQueryResult(tracks, total);
            }
        });
    }

    /**
     * Columns are looked up by name, so table column order does not matter here. A missing column
     * throws IllegalArgumentException, which run converts.
     */
    private static Track readTrack(Cursor c) {
        Track track = new Track(c.getLong(c.getColumnIndexOrThrow("tid")), c.getString(c.getColumnIndexOrThrow("event")),
                c.getString(c.getColumnIndexOrThrow("data")), c.getLong(c.getColumnIndexOrThrow("time")),
                c.getInt(c.getColumnIndexOrThrow("realtime")));
        track.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        track.sessionId = c.getString(c.getColumnIndexOrThrow("session"));
        return track;
    }

    /** Hands the oldest events (at most limit) to the callback as one JSON array; returns how many. */
    public int loadEvents(DataType type, int limit, DataCallback<String> callback) throws SdkException {
        return run(type, "loadEvents", false, 0, new Operation<Integer>() {
            @Override
            public Integer run(SQLiteDatabase db) throws JSONException {
                JSONArray array = new JSONArray();
                // No filter is applied, so this takes the oldest rows across all tids, up to
                // limit.
                try (Cursor c = db.query(EVENTS, null, null, null, null, null, "_id", String.valueOf(limit))) {
                    while (c.moveToNext()) {
                        Track track = readTrack(c);
                        // Each element holds id, tid, event, data and time; realtime and session
                        // are left out. A null data value makes put remove the key, so that
                        // element has no data field.
                        array.put(new JSONObject().put("id", track.id).put("tid", track.tid).put("event", track.event)
                                .put("data", track.data).put("time", track.time));
                    }
                }
                // Called even when no rows match, with "[]"; a null callback throws inside run and
                // comes out as SdkException.
                callback.onData(array.toString());
                return array.length();
            }
        });
    }

    /** Deletes the events of these report ids; the callback hears how many went. */
    public void deleteEvents(DataType type, List<Long> reportIds, DataCallback<String> callback) throws SdkException {
        run(type, "deleteEvents", true, null, new Operation<Void>() {
            @Override
            public Void run(SQLiteDatabase db) throws JSONException {
                // Each id is deleted in its own statement, so a failure midway keeps the earlier
                // deletions. Ids with no matching row add 0.
                int deleted = 0;
                for (Long id : reportIds) {
                    deleted += db.delete(EVENTS, "_id = ?", new String[]{String.valueOf(id)});
                }
                if (callback != null) {
                    callback.onData(String.valueOf(deleted));
                }
                return null;
            }
        });
    }

    public void deleteEvent(DataType type, int eventId) throws SdkException {
        run(type, "deleteEvent", true, null, new Operation<Integer>() {
            @Override
            public Integer run(SQLiteDatabase db) {
                // The deleted row count goes back to run, and this method discards it.
                return db.delete(EVENTS, "_id = ?", new String[]{String.valueOf(eventId)});
            }
        });
    }

    /** The upload session claims the events of the app id that no session holds yet. */
    public void updateEventStatus(DataType type, String sessionId, long appId) throws SdkException {
        ContentValues values = new ContentValues();
        values.put("session", sessionId);
        run(type, "updateEventStatus", true, null, new Operation<Integer>() {
            @Override
            public Integer run(SQLiteDatabase db) {
                // Matches rows by exact tid, not by a range as countEvents does, so a later call
                // with a new session claims only rows that are still unclaimed.
                return db.update(EVENTS, values, "tid = ? AND session IS NULL", new String[]{String.valueOf(appId)});
            }
        });
    }

    /**
     * Per app id: the events past minId (narrowed by the caller's own SQL condition, sqlSuffix),
     * keyed by app id.
     */
    public void queryEventStats(DataType type, List<AppIdData> list, long minId, String sqlSuffix, DataCallback<SparseArray<EventStats>> callback) throws SdkException {
        run(type, "queryEventStats", false, null, new Operation<Void>() {
            @Override
            public Void run(SQLiteDatabase db) throws JSONException {
                SparseArray<EventStats> stats = new SparseArray<>();
                for (AppIdData appIdData : list) {
                    // Takes count, min and max over one app id's events after minId. sqlSuffix is
                    // appended after a space, so it must begin with a connector such as AND.
                    try (Cursor c = db.rawQuery("SELECT count(*), min(_id), max(_id) FROM events WHERE tid = ? AND _id > ?"
                                    + (sqlSuffix == null ? "" : " " + sqlSuffix),
                            new String[]{String.valueOf(appIdData.appId), String.valueOf(minId)})) {
                        // An aggregate query always returns one row, so moveToFirst succeeds. With
                        // no matching events the count is 0 and min and max are NULL.
                        c.moveToFirst();
                        // The entry is keyed by the app id cast to int.
                        stats.put((int) appIdData.appId, new EventStats(c.getInt(0), c.getLong(1), c.getLong(2)));
                    }
                }
                callback.onData(stats);
                return null;
            }
        });
    }

    private static ContentValues appIdValues(AppIdData data) {
        ContentValues values = new ContentValues();
        values.put("app_id", data.appId);
        values.put("status", data.status);
        values.put("session", data.sessionId);
        return values;
    }

    public void saveAppIdData(DataType type, AppIdData appIdData) throws SdkException {
        run(type, "saveAppIdData", true, null, new Operation<Long>() {
            @Override
            public Long run(SQLiteDatabase db) {
                // CONFLICT_REPLACE on the app_id key turns a save of a known id into an overwrite
                // of its status and session.
                return db.insertWithOnConflict(APP_ID, null, appIdValues(appIdData), SQLiteDatabase.CONFLICT_REPLACE);
            }
        });
    }

    public void saveAppIdDataList(DataType type, List<AppIdData> list) throws SdkException {
        run(type, "saveAppIdDataList", true, null, new Operation<Void>() {
            @Override
            public Void run(SQLiteDatabase db) throws JSONException {
                // All rows in the list commit together, or none of them do.
                db.beginTransaction();
                try {
                    for (AppIdData data : list) {
                        db.insertWithOnConflict(APP_ID, null, appIdValues(data), SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return null;
            }
        });
    }

    public List<AppIdData> queryAppIdData(DataType type) throws SdkException {
        return run(type, "queryAppIdData", false, null, new Operation<List<AppIdData>>() {
            @Override
            public List<AppIdData> run(SQLiteDatabase db) throws JSONException {
                List<AppIdData> list = new ArrayList<>();
                try (Cursor c = db.query(APP_ID, null, null, null, null, null, "app_id")) {
                    while (c.moveToNext()) {
                        // Columns are read by position, in CREATE order: app_id, status, session.
                        list.add(new AppIdData(c.getLong(0), c.getInt(1), c.getString(2)));
                    }
                }
                return list;
            }
        });
    }

    /**
     * Changes the given objects in memory before saving, so the caller's list shows the new status
     * even if the save then fails or is skipped while the store is disabled.
     */
    public void updateAppIdDataStatus(DataType type, List<AppIdData> list, int status) throws SdkException {
        for (AppIdData data : list) {
            data.status = status;
        }
        saveAppIdDataList(type, list);
    }

    /**
     * Same pattern as updateAppIdDataStatus, but it sets the session id on each entry.
     */
    public void updateAppIdDataByKey(DataType type, List<AppIdData> list, String sessionId) throws SdkException {
        for (AppIdData data : list) {
            data.sessionId = sessionId;
        }
        saveAppIdDataList(type, list);
    }

    public void saveAppIdConfig(DataType type, TidGroupConfig config, boolean isCore) throws SdkException {
        ContentValues values = new ContentValues();
        // Priority is the key, so saving another config with the same priority replaces the stored
        // one.
        values.put("priority", config.getPriority());
        values.put("config", config.toJsonString());
        values.put("core", isCore ? 1 : 0);
        run(type, "saveAppIdConfig", true, null, new Operation<Long>() {
            @Override
            public Long run(SQLiteDatabase db) {
                return db.insertWithOnConflict(GROUP_CONFIG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        });
    }

    /** The stored group configs, keyed by priority. */
    public void queryAppIdConfigs(DataCallback<SparseArray<TidGroupConfig>> callback) throws SdkException {
        run(DataType.APPID_CONFIG, "queryAppIdConfigs", false, null, new Operation<Void>() {
            @Override
            public Void run(SQLiteDatabase db) throws JSONException {
                SparseArray<TidGroupConfig> configs = new SparseArray<>();
                try (Cursor c = db.query(GROUP_CONFIG, null, null, null, null, null, null)) {
                    while (c.moveToNext()) {
                        // Rows for which fromJson returns null are skipped. Column 0 is priority
                        // and column 1 is config.
                        TidGroupConfig config = TidGroupConfig.fromJson(c.getString(1));
                        if (config != null) {
                            // The priority comes from its own column, not from the stored JSON,
                            // and is written onto the parsed config.
                            config.setPriority(c.getInt(0));
                            configs.put(c.getInt(0), config);
                        }
                    }
                }
                callback.onData(configs);
                return null;
            }
        });
    }

    public void saveTidConfig(DataType type, TidConfigBean config) throws SdkException {
        ContentValues values = new ContentValues();
        values.put("tid", config.getTid());
        values.put("event", config.getEvent());
        run(type, "saveTidConfig", true, null, new Operation<Long>() {
            @Override
            public Long run(SQLiteDatabase db) {
                // Replaces any existing row for this tid.
                return db.insertWithOnConflict(TID_CONFIG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        });
    }

    /**
     * Bypasses run, so it ignores the enabled flag and lets database errors escape as they are
     * instead of as SdkException. The tables themselves remain.
     */
    public void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : new String[]{EVENTS, APP_ID, GROUP_CONFIG, TID_CONFIG}) {
            // A null where clause deletes every row of the table.
            db.delete(table, null, null);
        }
    }
}
