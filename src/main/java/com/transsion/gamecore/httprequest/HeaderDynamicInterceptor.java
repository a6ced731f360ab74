/*
 * OkHttp interceptor, shared as one lazily created instance, that appends every header in a
 * process-wide map to each outgoing request. add writes the map under the write lock, while
 * intercept copies entries under the read lock. Headers added after a client is built therefore
 * still reach later requests of every client that uses this instance.
 */
package com.transsion.gamecore.httprequest;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderDynamicInterceptor implements Interceptor {
    private static volatile HeaderDynamicInterceptor instance;
    private final SimpleArrayMap<String, String> headers;
    private final ReentrantReadWriteLock rwLock;
    private final ReentrantReadWriteLock.ReadLock readLock;
    private final ReentrantReadWriteLock.WriteLock writeLock;

    private HeaderDynamicInterceptor() {
        this.headers = new ArrayMap<>();
        this.rwLock = new ReentrantReadWriteLock();
        this.readLock = rwLock.readLock();
        this.writeLock = rwLock.writeLock();
    }

    /**
     * Double-checked locking on the volatile field, where the local copy saves a second volatile
     * read on the fast path.
     */
    static HeaderDynamicInterceptor getInstance() {
        HeaderDynamicInterceptor interceptor = instance;

        if (interceptor == null) {
            synchronized (HeaderDynamicInterceptor.class) {
                if ((interceptor = instance) == null) {
                    interceptor = new HeaderDynamicInterceptor();
                    instance = interceptor;
                }
            }
        }

        return interceptor;
    }

    public static String add(String key, String value) {
        HeaderDynamicInterceptor instance = getInstance();
        instance.writeLock.lock();
        // Returns the previous value for the key, or null. A repeated key replaces the entry
        // rather than adding a duplicate.
        String result = instance.headers.put(key, value);
        instance.writeLock.unlock();
        return result;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder newBuilder = null;
        readLock.lock();
        int size = headers.size();
        if (size > 0) {
            // A new request is built only when headers exist, otherwise the original passes
            // through unchanged.
            newBuilder = request.newBuilder();
            for (int i = 0; i < size; i++) {
                String key = headers.keyAt(i);
                String value = headers.valueAt(i);
                // addHeader appends, so a header the request already carries is kept alongside
                // this one.
                newBuilder.addHeader(key, value);
            }
        }
        // The lock is released before proceed, so network I/O never runs while holding it.
        readLock.unlock();

        return chain.proceed(newBuilder == null ? request : newBuilder.build());
    }
}
