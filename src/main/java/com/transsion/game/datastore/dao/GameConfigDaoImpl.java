/*
 * Implements GameConfig table access on Room. A reusable insert adapter and a shared delete
 * statement are built once in the constructor. Each query method binds its arguments, runs on the
 * RoomDatabase, maps cursor rows into GameConfigTable objects and releases its cursor and
 * statement in finally. Writes run inside a transaction, so a failure part way leaves the table as
 * it was. clearAndInsertWithoutNull wraps the parent class's logic in one transaction, so its work
 * commits or rolls back as a whole.
 */
package com.transsion.game.datastore.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.transsion.game.datastore.table.GameConfigTable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class GameConfigDaoImpl extends GameConfigDao {
    private final RoomDatabase __db;

    /**
     * Compiled once and reused for every entity insert; its bind() fills the seven placeholders in
     * the column order of its query.
     */
    private final EntityInsertionAdapter<GameConfigTable> __insertionAdapterOfGameConfigTable;

    private final SharedSQLiteStatement __deleteStatement;

    public GameConfigDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfGameConfigTable = new EntityInsertionAdapter<GameConfigTable>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a row that clashes with an existing key or unique constraint
                // replace the old row instead of failing the batch.
                return "INSERT OR REPLACE INTO `GameConfig` (`appKey`,`productId`,`cpProductId`,`productName`,`productDesc`,`onlineAmount`,`level`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, GameConfigTable value) {
                // Each field is bound by position, with null bound as SQL NULL; index n here must
                // match the nth column listed in createQuery, so adding a column means updating
                // both places.
                if (value.appKey == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.appKey);
                }
                if (value.productId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.productId);
                }
                if (value.cpProductId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.cpProductId);
                }
                if (value.productName == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.productName);
                }
                if (value.productDesc == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.productDesc);
                }
                if (value.onlineAmount == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.onlineAmount);
                }
                if (value.level == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.level);
                }
            }
        };
        // One compiled delete shared across calls; every acquire must be paired with a release,
        // which clearTable does in its finally block.
        this.__deleteStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from gameconfig where appKey = ?";
                return _query;
            }
        };
    }

    @Override
    public void clearAndInsertWithoutNull(final String appKey, final List<GameConfigTable> list) {
        // Wrapping the parent call means all of its database work commits together once
        // setTransactionSuccessful is reached, or rolls back if it throws.
        __db.beginTransaction();
        try {
            super.clearAndInsertWithoutNull(appKey, list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clearTable(final String appKey) {
        // Room's guard against running this blocking call from inside a suspending coroutine
        // transaction.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __deleteStatement.acquire();
        int _argIndex = 1;
        // A null appKey binds NULL, and appKey = NULL is never true in SQL, so nothing is deleted
        // in that case.
        if (appKey == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, appKey);
        }
        __db.beginTransaction();
        try {
            // The count of deleted rows is discarded; zero matches is not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released in finally so the shared statement is returned even if the delete throws,
            // and the next acquire can reuse it.
            __deleteStatement.release(_stmt);
        }
    }

    @Override
    public int count() {
        final String _sql = "select count(*) from gameconfig";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first; null means there is no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // count(*) always yields one row, so the 0 fallback only covers an empty cursor.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public GameConfigTable getGameConfig(final String appKey, final String productId) {
        final String _sql = "select * from gameconfig where appKey=? and productId=?";
        // 2 is the number of ? placeholders; acquire takes a pooled query object, which must be
        // released and is released in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null argument binds NULL, which matches no row because appKey=NULL is never true, so
        // the method then returns null.
        if (appKey == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, appKey);
        }
        _argIndex = 2;
        if (productId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, productId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // getColumnIndexOrThrow throws if the result lacks a column, so a schema mismatch
            // shows up here instead of as wrong data; the try still closes the cursor.
            final int _cursorIndexOfAppKey = CursorUtil.getColumnIndexOrThrow(_cursor, "appKey");
            final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
            final int _cursorIndexOfCpProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "cpProductId");
            final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
            final int _cursorIndexOfProductDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "productDesc");
            final int _cursorIndexOfOnlineAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineAmount");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
            final GameConfigTable _result;
            // Only the first matching row is read; if several rows share this appKey and
            // productId, the rest are ignored.
            if (_cursor.moveToFirst()) {
                final String _tmpAppKey;
                if (_cursor.isNull(_cursorIndexOfAppKey)) {
                    _tmpAppKey = null;
                } else {
                    _tmpAppKey = _cursor.getString(_cursorIndexOfAppKey);
                }
                final String _tmpProductId;
                if (_cursor.isNull(_cursorIndexOfProductId)) {
                    _tmpProductId = null;
                } else {
                    _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
                }
                // appKey and productId go through the constructor, and the other five columns are
                // assigned to fields afterwards; NULL columns become null fields.
                _result = new GameConfigTable(_tmpAppKey,_tmpProductId);
                if (_cursor.isNull(_cursorIndexOfCpProductId)) {
                    _result.cpProductId = null;
                } else {
                    _result.cpProductId = _cursor.getString(_cursorIndexOfCpProductId);
                }
                if (_cursor.isNull(_cursorIndexOfProductName)) {
                    _result.productName = null;
                } else {
                    _result.productName = _cursor.getString(_cursorIndexOfProductName);
                }
                if (_cursor.isNull(_cursorIndexOfProductDesc)) {
                    _result.productDesc = null;
                } else {
                    _result.productDesc = _cursor.getString(_cursorIndexOfProductDesc);
                }
                if (_cursor.isNull(_cursorIndexOfOnlineAmount)) {
                    _result.onlineAmount = null;
                } else {
                    _result.onlineAmount = _cursor.getString(_cursorIndexOfOnlineAmount);
                }
                if (_cursor.isNull(_cursorIndexOfLevel)) {
                    _result.level = null;
                } else {
                    _result.level = _cursor.getString(_cursorIndexOfLevel);
                }
            } else {
                // No match gives null, so callers must check the result before using it.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertGameConfig(final List<GameConfigTable> gameConfig) {
        // The whole list goes in one transaction: if any row throws, endTransaction runs without
        // success and every row of this call is rolled back.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfGameConfigTable.insert(gameConfig);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<GameConfigTable> getGameConfig(String appKey) {
        // Returns every row for the appKey; for example, three products under one key give a
        // three-element list.
        final String _sql = "select * from gameconfig where appKey=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (appKey == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, appKey);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfAppKey = CursorUtil.getColumnIndexOrThrow(_cursor, "appKey");
            final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
            final int _cursorIndexOfCpProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "cpProductId");
            final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
            final int _cursorIndexOfProductDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "productDesc");
            final int _cursorIndexOfOnlineAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineAmount");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
            // Presized to the row count. With no match the loop never runs and an empty list is
            // returned, not null.
            final List<GameConfigTable> _result = new ArrayList<GameConfigTable>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GameConfigTable _item;
                final String _tmpAppKey;
                if (_cursor.isNull(_cursorIndexOfAppKey)) {
                    _tmpAppKey = null;
                } else {
                    _tmpAppKey = _cursor.getString(_cursorIndexOfAppKey);
                }
                final String _tmpProductId;
                if (_cursor.isNull(_cursorIndexOfProductId)) {
                    _tmpProductId = null;
                } else {
                    _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
                }
                // Same mapping as the single-row lookup: key fields go through the constructor,
                // and the rest are set as fields.
                _item = new GameConfigTable(_tmpAppKey,_tmpProductId);
                if (_cursor.isNull(_cursorIndexOfCpProductId)) {
                    _item.cpProductId = null;
                } else {
                    _item.cpProductId = _cursor.getString(_cursorIndexOfCpProductId);
                }
                if (_cursor.isNull(_cursorIndexOfProductName)) {
                    _item.productName = null;
                } else {
                    _item.productName = _cursor.getString(_cursorIndexOfProductName);
                }
                if (_cursor.isNull(_cursorIndexOfProductDesc)) {
                    _item.productDesc = null;
                } else {
                    _item.productDesc = _cursor.getString(_cursorIndexOfProductDesc);
                }
                if (_cursor.isNull(_cursorIndexOfOnlineAmount)) {
                    _item.onlineAmount = null;
                } else {
                    _item.onlineAmount = _cursor.getString(_cursorIndexOfOnlineAmount);
                }
                if (_cursor.isNull(_cursorIndexOfLevel)) {
                    _item.level = null;
                } else {
                    _item.level = _cursor.getString(_cursorIndexOfLevel);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement run even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
