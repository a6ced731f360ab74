/*
 * Holds one process-wide registry made of the Application and of DbInit objects keyed by class;
 * init installs it and static getters read it. The first init call stores its built instance, and
 * later calls keep that instance and its Application and only copy their DbInit entries into it.
 * getContext and getDbInit throw NullPointerException if init has never run.
 */
package com.transsion.game.datastore;

import android.app.Application;
import android.content.Context;
import android.util.ArrayMap;

import com.transsion.game.datastore.cache.DbInit;

import java.util.Objects;

public class DataInitializer {
    private final Application application;
    /**
     * Taken by reference from the Builder rather than copied; reads and merges lock on this
     * instance.
     */
    private final ArrayMap<Class<?>, DbInit<?, ?>> dbInits;

    private volatile static DataInitializer instance;

    /**
     * Double-checked read of the singleton that throws instead of creating one, because only init
     * installs an instance.
     */
    private static DataInitializer getInstance() {
        DataInitializer current = instance;
        if (current == null) {
            synchronized (DataInitializer.class) {
                current = instance;
                if (current == null) {
                    throw new NullPointerException();
                }
            }
        }
        return current;
    }

    public static Context getContext() {
        return Objects.requireNonNull(getInstance().application);
    }

    public static <T> DbInit<?, T> getDbInit(Class<T> clazz) {
        DataInitializer initializer = getInstance();
        // Returns null when no DbInit was added for clazz; the unchecked cast relies on addDbInit
        // pairing each class with a DbInit of that type.
        synchronized (initializer) {
            //noinspection unchecked
            return (DbInit<?, T>) initializer.dbInits.get(clazz);
        }
    }

    public static void init(Builder builder) {
        DataInitializer newInitializer = new DataInitializer(builder);
        DataInitializer dataInitializer = instance;
        if (dataInitializer == null) {
            synchronized (DataInitializer.class) {
                dataInitializer = instance;
                if (dataInitializer == null) {
                    instance = newInitializer;
                    return;
                }
            }
        }

        // Already initialized: merge the new entries into the existing instance
        if (newInitializer.dbInits.size() > 0) {
            ArrayMap<Class<?>, DbInit<?, ?>> dbInits = newInitializer.dbInits;
            // A later entry for a class already present replaces the old one; for example, a
            // second init that adds String.class swaps out the earlier String.class DbInit.
            synchronized (dataInitializer) {
                for (int i = 0; i < dbInits.size(); i++) {
                    dataInitializer.dbInits.put(dbInits.keyAt(i), dbInits.valueAt(i));
                }
            }
        }
    }

    private DataInitializer(Builder builder) {
        this.application = builder.application;
        this.dbInits = builder.dbInits;
    }

    public static class Builder {
        private final Application application;
        private final ArrayMap<Class<?>, DbInit<?, ?>> dbInits = new ArrayMap<>();

        public Builder(Application application) {
            this.application = application;
        }

        /**
         * Adding the same class twice keeps the last DbInit; returns this so calls can be chained.
         */
        public <T> Builder addDbInit(Class<T> clazz, DbInit<?, T> dbInit) {
            this.dbInits.put(clazz, dbInit);
            return this;
        }
    }
}
