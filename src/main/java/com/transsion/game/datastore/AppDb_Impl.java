/*
 * Builds the SQLite database behind AppDb at schema version 6 with four tables (Order, BaseConfig,
 * GameConfig and order_cache) and hands out one shared DAO object per DAO type. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, drops, validates and opens the schema, and the
 * framework calls those hooks when the file is first made, migrated or opened. onOpen stores the
 * open database and starts the invalidation tracker that createInvalidationTracker builds over the
 * same four table names. Each DAO getter builds its implementation lazily, passing in this
 * instance, so every DAO works through this database object.
 */
package com.transsion.game.datastore;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.transsion.game.datastore.dao.BaseConfigDao;
import com.transsion.game.datastore.dao.BaseConfigDaoImpl;
import com.transsion.game.datastore.dao.GameConfigDao;
import com.transsion.game.datastore.dao.GameConfigDaoImpl;
import com.transsion.game.datastore.dao.OrderCacheDao;
import com.transsion.game.datastore.dao.OrderCacheDaoImpl;
import com.transsion.game.datastore.dao.OrderDao;
import com.transsion.game.datastore.dao.OrderDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDb_Impl extends AppDb {
  // Each DAO field starts null and is set at most once by its getter while holding the lock on
  // this object; volatile lets the getter's unlocked first read see a fully built DAO that another
  // thread created.
  private volatile OrderDao _orderDao;

  private volatile BaseConfigDao _baseConfigDao;

  private volatile GameConfigDao _gameConfigDao;

  private volatile OrderCacheDao _orderCacheDao;

  // Returns the helper made by the configured factory for the file config.name with the callback
  // below; like the platform helper, it opens nothing until a database is first requested, and at
  // that point the callback's create, migrate or validate steps run.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate reports 6 as the schema version. The two strings after the delegate are the
    // identity hash written into room_master_table and a legacy hash; RoomOpenHelper compares the
    // stored hash with them on open to decide whether the file holds this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Order is quoted because ORDER is an SQL keyword; retryCount is NOT NULL with no default,
        // so every insert must supply it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Order` (`id` TEXT NOT NULL, `encryptInfo` TEXT, `key` TEXT, `iv` TEXT, `retryCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `BaseConfig` (`configId` TEXT NOT NULL, `mcc` TEXT, `level` TEXT, `amount` TEXT, `mccMnc` TEXT, PRIMARY KEY(`configId`))");
        // GameConfig uses a composite key: rows with appKey A and productIds P1 and P2 are two
        // distinct rows, while a second insert of A with P1 clashes with the first.
        db.execSQL("CREATE TABLE IF NOT EXISTS `GameConfig` (`appKey` TEXT NOT NULL, `productId` TEXT NOT NULL, `cpProductId` TEXT, `productName` TEXT, `productDesc` TEXT, `onlineAmount` TEXT, `level` TEXT, PRIMARY KEY(`appKey`, `productId`))");
        // AUTOINCREMENT makes SQLite hand out ids larger than any used before, so a deleted row's
        // id is not reused; this statement matches the one in the version 3 to 4 migration, which
        // keeps upgraded and fresh files alike for validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `order_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `encrypted_pay_params` TEXT NOT NULL, `encrypted_info` TEXT NOT NULL, `encrypted_extra` TEXT, `sp_key` TEXT NOT NULL)");
        // The master table holds a single row with id 42 whose identity_hash RoomOpenHelper reads
        // back on later opens; INSERT OR REPLACE keeps it to one row if the create step runs
        // again.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '60892c140423d15da701aef364829802')");
      }

      // Runs for a destructive migration: it drops the four data tables, then tells each
      // registered callback in list order through onDestructiveMigration; the master table is
      // kept, and the create step's INSERT OR REPLACE overwrites its row.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `Order`");
        db.execSQL("DROP TABLE IF EXISTS `BaseConfig`");
        db.execSQL("DROP TABLE IF EXISTS `GameConfig`");
        db.execSQL("DROP TABLE IF EXISTS `order_cache`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a brand new file and only forwards the event; mCallbacks is
      // null when no callbacks were registered, hence the check.
      @Override
      protected void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The database is stored and the tracker started before the callbacks run, so queries made
        // inside a callback already go through a tracked open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes FTS sync triggers before a migration touches the tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Left empty because the schema declares no FTS tables, so no triggers need restoring after
      // a migration.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks each table on disk against its expected shape in the order Order, BaseConfig,
      // GameConfig, order_cache and returns at the first mismatch with a message showing expected
      // and found. For example, a GameConfig table without onlineAmount fails here and order_cache
      // is never checked. Each Column gives the name, type, NOT NULL flag, position in the primary
      // key (0 when the column is not part of it) and no default.
      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsOrder = new HashMap<String, TableInfo.Column>(5);
        _columnsOrder.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrder.put("encryptInfo", new TableInfo.Column("encryptInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrder.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrder.put("iv", new TableInfo.Column("iv", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrder.put("retryCount", new TableInfo.Column("retryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrder = new TableInfo("Order", _columnsOrder, _foreignKeysOrder, _indicesOrder);
        // TableInfo.read inspects the live table, and equality covers its columns, foreign keys
        // and indices, so an extra index on disk also fails.
        final TableInfo _existingOrder = TableInfo.read(db, "Order");
        if (!_infoOrder.equals(_existingOrder)) {
          return new RoomOpenHelper.ValidationResult(false, "Order(com.transsion.game.datastore.table.OrderTable).\n"
                  + " Expected:\n" + _infoOrder + "\n"
                  + " Found:\n" + _existingOrder);
        }
        final HashMap<String, TableInfo.Column> _columnsBaseConfig = new HashMap<String, TableInfo.Column>(5);
        _columnsBaseConfig.put("configId", new TableInfo.Column("configId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBaseConfig.put("mcc", new TableInfo.Column("mcc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBaseConfig.put("level", new TableInfo.Column("level", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBaseConfig.put("amount", new TableInfo.Column("amount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBaseConfig.put("mccMnc", new TableInfo.Column("mccMnc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBaseConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBaseConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBaseConfig = new TableInfo("BaseConfig", _columnsBaseConfig, _foreignKeysBaseConfig, _indicesBaseConfig);
        final TableInfo _existingBaseConfig = TableInfo.read(db, "BaseConfig");
        if (!_infoBaseConfig.equals(_existingBaseConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "BaseConfig(com.transsion.game.datastore.table.BaseConfigTable).\n"
                  + " Expected:\n" + _infoBaseConfig + "\n"
                  + " Found:\n" + _existingBaseConfig);
        }
        final HashMap<String, TableInfo.Column> _columnsGameConfig = new HashMap<String, TableInfo.Column>(7);
        // appKey and productId carry positions 1 and 2, the order they take in PRIMARY KEY(appKey,
        // productId); swapping them would not match the live table.
        _columnsGameConfig.put("appKey", new TableInfo.Column("appKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameConfig.put("productId", new TableInfo.Column("productId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameConfig.put("cpProductId", new TableInfo.Column("cpProductId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameConfig.put("productName", new TableInfo.Column("productName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameConfig.put("productDesc", new TableInfo.Column("productDesc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameConfig.put("onlineAmount", new TableInfo.Column("onlineAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameConfig.put("level", new TableInfo.Column("level", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGameConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGameConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGameConfig = new TableInfo("GameConfig", _columnsGameConfig, _foreignKeysGameConfig, _indicesGameConfig);
        final TableInfo _existingGameConfig = TableInfo.read(db, "GameConfig");
        if (!_infoGameConfig.equals(_existingGameConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "GameConfig(com.transsion.game.datastore.table.GameConfigTable).\n"
                  + " Expected:\n" + _infoGameConfig + "\n"
                  + " Found:\n" + _existingGameConfig);
        }
        final HashMap<String, TableInfo.Column> _columnsOrderCache = new HashMap<String, TableInfo.Column>(5);
        // The id here is INTEGER to match the AUTOINCREMENT key, while Order's id is TEXT; each
        // type string must match what TableInfo.read reports for the live column.
        _columnsOrderCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderCache.put("encrypted_pay_params", new TableInfo.Column("encrypted_pay_params", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderCache.put("encrypted_info", new TableInfo.Column("encrypted_info", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderCache.put("encrypted_extra", new TableInfo.Column("encrypted_extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrderCache.put("sp_key", new TableInfo.Column("sp_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrderCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrderCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrderCache = new TableInfo("order_cache", _columnsOrderCache, _foreignKeysOrderCache, _indicesOrderCache);
        final TableInfo _existingOrderCache = TableInfo.read(db, "order_cache");
        if (!_infoOrderCache.equals(_existingOrderCache)) {
          return new RoomOpenHelper.ValidationResult(false, "order_cache(com.transsion.game.datastore.table.OrderCacheTable).\n"
                  + " Expected:\n" + _infoOrderCache + "\n"
                  + " Found:\n" + _existingOrderCache);
        }
        // Reached only when all four tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "60892c140423d15da701aef364829802", "5d5571ee6c0f7162537ddc9827a7f717");
    // The configuration carries the context, the file name and the callback; as with the platform
    // helper, a null name means an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views are declared, so the tracker watches only the four named tables
    // and reports writes to observers of those tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Order","BaseConfig","GameConfig","order_cache");
  }

  @Override
  public void clearAllTables() {
    // Deletes every row from all four tables in one transaction and keeps the schema and the
    // master table; assertNotMainThread rejects calls made on the main thread.
    assertNotMainThread();
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    try {
      beginTransaction();
      _db.execSQL("DELETE FROM `Order`");
      _db.execSQL("DELETE FROM `BaseConfig`");
      _db.execSQL("DELETE FROM `GameConfig`");
      _db.execSQL("DELETE FROM `order_cache`");
      setTransactionSuccessful();
    } finally {
      // endTransaction runs even when a DELETE throws and rolls back unless
      // setTransactionSuccessful was reached; the checkpoint and VACUUM then run in either case.
      endTransaction();
      // Flushes the write-ahead log into the main file so that VACUUM can shrink it; the cursor is
      // closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO maps to an empty list, meaning none of them needs a type converter supplied when
    // the database is built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BaseConfigDao.class, Collections.emptyList());
    _typeConvertersMap.put(GameConfigDao.class, Collections.emptyList());
    _typeConvertersMap.put(OrderDao.class, Collections.emptyList());
    _typeConvertersMap.put(OrderCacheDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are needed, so the set is empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations exist here; Arrays.asList over an empty array gives a fixed-size empty
    // list, so callers cannot add to it.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  // Double-checked lazy creation: the unlocked read returns an existing DAO quickly, and the
  // second check inside the lock stops two threads from each building one. The other three getters
  // follow the same pattern.
  @Override
  public OrderCacheDao orderCacheDao() {
    if (_orderCacheDao != null) {
      return _orderCacheDao;
    } else {
      synchronized(this) {
        if(_orderCacheDao == null) {
          _orderCacheDao = new OrderCacheDaoImpl(this);
        }
        return _orderCacheDao;
      }
    }
  }

  @Override
  public OrderDao orderDao() {
    if (_orderDao != null) {
      return _orderDao;
    } else {
      synchronized(this) {
        if(_orderDao == null) {
          _orderDao = new OrderDaoImpl(this);
        }
        return _orderDao;
      }
    }
  }

  @Override
  public BaseConfigDao baseConfigDao() {
    if (_baseConfigDao != null) {
      return _baseConfigDao;
    } else {
      synchronized(this) {
        if(_baseConfigDao == null) {
          _baseConfigDao = new BaseConfigDaoImpl(this);
        }
        return _baseConfigDao;
      }
    }
  }

  @Override
  public GameConfigDao gameConfigDao() {
    if (_gameConfigDao != null) {
      return _gameConfigDao;
    } else {
      synchronized(this) {
        if(_gameConfigDao == null) {
          _gameConfigDao = new GameConfigDaoImpl(this);
        }
        return _gameConfigDao;
      }
    }
  }
}
