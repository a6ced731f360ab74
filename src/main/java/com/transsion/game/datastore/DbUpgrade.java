/*
 * Keeps a single list of observers that are told about each schema upgrade step, and defines the
 * Room migrations that drive it. Callers register observers with addObserver. Each
 * VersionedMigration subclass applies its SQL, then copies the observer list under the write lock
 * and calls every observer with its own start and end versions on the same database. Observers
 * stay registered, so an observer added before the database opens hears every step that runs.
 */
package com.transsion.game.datastore;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DbUpgrade {
    public static final String TAG = "DbUpgrade";
    public static final boolean DEBUG = false;

    public interface DbMigration {
        void migrate(int startVersion, int endVersion, SupportSQLiteDatabase database);
    }

    private static class InstanceHolder {
        private static final DbUpgrade instance = new DbUpgrade();
    }

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

    /**
     * Created lazily by the first addObserver and null until then; it is read and written only
     * under writeLock.
     */
    private volatile List<DbMigration> pendingMigrations;

    public static DbUpgrade get(){
        return InstanceHolder.instance;
    }

    private DbUpgrade() {
    }

    /**
     * Returns false for null or for an observer already present by equals, and true once it is
     * added; registration order is the order in which observers are called.
     */
    public boolean addObserver(DbMigration migration) {
        if (migration == null) {
            return false;
        }
        boolean success;
        writeLock.lock();
        if (pendingMigrations == null) {
            pendingMigrations = new ArrayList<>(1);
        }
        if (pendingMigrations.contains(migration)) {
            success = false;
        } else {
            pendingMigrations.add(migration);
            success = true;
        }
        writeLock.unlock();
        return success;
    }

    // Returns a copy of the registered observers; they stay registered, so each hears every step
    static List<DbMigration> takePendingMigrations(DbUpgrade upgrade) {
        upgrade.writeLock.lock();
        // Returns null, not an empty list, when no observer was ever added.
        List<DbMigration> migration = upgrade.pendingMigrations == null ? null : new ArrayList<>(upgrade.pendingMigrations);
        upgrade.writeLock.unlock();
        return migration;
    }

    /**
     * Base class that applies the schema change and then notifies the registered observers, so an
     * upgrade from 1 to 4 notifies them with 1 to 2, 2 to 3 and 3 to 4.
     */
    abstract static class VersionedMigration extends Migration {

        public VersionedMigration(int startVersion,
                                  int endVersion) {
            super(startVersion, endVersion);
        }

        public abstract void applySchema(SupportSQLiteDatabase db);

        /**
         * Final so that every subclass keeps the order: the schema change comes first, so
         * observers see the new columns, and the observers are called after the lock has been
         * released.
         */
        @Override
        public final void migrate(SupportSQLiteDatabase database) {
            applySchema(database);
            List<DbMigration> migrations = DbUpgrade.takePendingMigrations(DbUpgrade.get());
            // A null list counts as zero observers, so nothing is called.
            int migrationCount = migrations == null ? 0 : migrations.size();

            if (migrationCount > 0) {
                for (DbMigration migration : migrations) {
                    migration.migrate(startVersion, endVersion, database);
                }
            }
        }
    }

    static class Migration1To2 extends VersionedMigration {

        public Migration1To2() {
            super(1, 2);
        }

        @Override
        public void applySchema(SupportSQLiteDatabase db) {
            // SQLite's ADD COLUMN appends the nullable onlineAmount column, and existing rows get
            // NULL in it.
            db.execSQL("ALTER TABLE `GameConfig` ADD `onlineAmount` TEXT");
        }
    }

    static class Migration2To3 extends VersionedMigration {

        public Migration2To3() {
            super(2, 3);
        }

        @Override
        public void applySchema(SupportSQLiteDatabase database) {
            // Two statements, one per column, because SQLite's ALTER TABLE adds only one column
            // per statement.
            database.execSQL("ALTER TABLE `GameConfig` ADD `cpProductId` TEXT");
            database.execSQL("ALTER TABLE `GameConfig` ADD `productDesc` TEXT");
        }
    }

    static class Migration3To4 extends VersionedMigration {

        public Migration3To4() {
            super(3, 4);
        }

        @Override
        public void applySchema(SupportSQLiteDatabase db) {
            // IF NOT EXISTS makes this a no-op when the table already exists; the statement text
            // matches the create step in AppDb_Impl, so upgraded files pass schema validation.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS `order_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `encrypted_pay_params` TEXT NOT NULL, `encrypted_info` TEXT NOT NULL, `encrypted_extra` TEXT, `sp_key` TEXT NOT NULL)"
            );
        }
    }
}
