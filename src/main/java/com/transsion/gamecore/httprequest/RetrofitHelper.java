/*
 * Builds and caches Retrofit instances per base URL, with one cache for plain clients and another
 * for clients with full body logging. Each client gets 20-second timeouts, the shared header
 * interceptor carrying X-PackageName, a Gson converter and the core executor for callbacks.
 * create(serviceClass) uses HostEnv's host and decides logging from Android log tags. The OkHttp
 * tag turns logging on, and unless LogAll is also enabled, logging is narrowed to a tag made from
 * the service's endpoint path.
 */
package com.transsion.gamecore.httprequest;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.transsion.gamecore.GameCoreInitializer;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public final class RetrofitHelper {

    /**
     * Plain clients keyed by base URL, guarded by the map's own monitor.
     */
    private static final SimpleArrayMap<String, Retrofit> defaultRetrofits;
    /**
     * Logging clients keyed by base URL, created on the first logging request and guarded by the
     * class lock.
     */
    private static volatile SimpleArrayMap<String, Retrofit> loggingRetrofits;
    /**
     * In this class it is only tested for null, and being non-null makes buildRetrofit apply
     * timeouts, headers and the callback executor.
     */
    private static volatile RetrofitConfig headerConfig;

    static {
        defaultRetrofits = new SimpleArrayMap<>(4);
    }

    private static RetrofitConfig getHeaderConfig() {
        RetrofitConfig config = headerConfig;
        if (config == null) {
            synchronized (RetrofitHelper.class) {
                if ((config = headerConfig) == null) {
                    headerConfig = config = new RetrofitConfig();
                }
            }
        }
        return config;
    }

    public static <T> T create(Class<T> serviceClass) {
        // A null base URL makes getRetrofit substitute HostEnv's host.
        return create(serviceClass, null);
    }

    /**
     * Logging is set directly here, skipping the log-tag checks.
     */
    public static <T> T create(Class<T> serviceClass, boolean log) {
        return getRetrofit(null, log).create(serviceClass);
    }

    public static <T> T create(Class<T> serviceClass, String baseUrl) {
        boolean shouldLog = Log.isLoggable("OkHttp", Log.DEBUG);
        // With OkHttp debug logging on but LogAll off, logging is kept only for endpoints whose
        // own tag is enabled.
        if (shouldLog && !Log.isLoggable("LogAll", Log.DEBUG)) {
            String value = null;
            String tag = null;
            // The first method found with a GET, POST, PUT or DELETE annotation supplies the path,
            // and reflection returns methods in no defined order.
            Method[] methods = serviceClass.getDeclaredMethods();
            for (Method m : methods) {
                GET get = m.getAnnotation(GET.class);
                if (get != null) {
                    value = get.value();
                } else {
                    POST post = m.getAnnotation(POST.class);
                    if (post != null) {
                        value = post.value();
                    } else {
                        PUT put = m.getAnnotation(PUT.class);
                        if (put != null) {
                            value = put.value();
                        } else {
                            DELETE delete = m.getAnnotation(DELETE.class);
                            if (delete != null) {
                                value = delete.value();
                            }
                        }
                    }
                }

                if (value != null) {
                    break;
                }
            }

            // the log tag is built from the last two non-empty path segments
            if (!TextUtils.isEmpty(value)) {
                // For "ad/v2/list" the reverse scan takes "list" and then "v2", giving "v2list".
                // Blank segments, such as those from double slashes, are skipped.
                String[] segments = value.split("/");
                if (segments.length > 0) {
                    String second = null;
                    String first = null;
                    for (int i = segments.length - 1; i >= 0; i--) {
                        String segment = segments[i];
                        if (segment != null) {
                            segment = segment.trim();
                            if (segment.length() > 0) {
                                if (second == null) {
                                    second = segment;
                                    continue;
                                }
                                first = segment;
                                break;
                            }
                        }
                    }

                    if (second != null) {
                        if (first == null) {
                            tag = second;
                        } else {
                            // The path "user/firstPlatform" gives "userfirstPlatform", and a
                            // single segment is used on its own.
                            tag = first + second;
                        }
                    }
                }
            }

            // With no usable path, or with the derived tag disabled, logging is turned off.
            shouldLog = tag != null && Log.isLoggable(tag, Log.DEBUG);
        }

        return getRetrofit(baseUrl, shouldLog).create(serviceClass);
    }

    public static Retrofit getRetrofit(String baseUrl) {
        return getRetrofit(baseUrl, false);
    }

    public static Retrofit getRetrofit(String baseUrl, boolean log) {
        Retrofit result;
        // An empty base URL is replaced by HostEnv's host, and an empty host throws
        // NullPointerException naming RetrofitConfig.
        if (TextUtils.isEmpty(baseUrl)) {
            getHeaderConfig();
            baseUrl = HostEnv.getHost();
            if (TextUtils.isEmpty(baseUrl)) {
                throw new NullPointerException(RetrofitConfig.class.getName() + " Class Method defaultBaseUrl return empty value");
            }
        }
        if (log) {
            RetrofitConfig config = getHeaderConfig();
            SimpleArrayMap<String, Retrofit> retrofits = loggingRetrofits;

            if (retrofits == null) {
                synchronized (RetrofitHelper.class) {
                    if ((retrofits = loggingRetrofits) == null) {
                        loggingRetrofits = retrofits = new SimpleArrayMap<>(4);
                    }
                }
            }
            // Lookup and insert take the lock separately, so two threads that miss at once may
            // each build a client. The later put wins, and both callers still get a working
            // instance.
            synchronized (RetrofitHelper.class) {
                result = retrofits.get(baseUrl);
            }
            if (result == null) {
                result = buildRetrofit(config, baseUrl, true);
                synchronized (RetrofitHelper.class) {
                    retrofits.put(baseUrl, result);
                }
            }
        } else {
            RetrofitConfig config = getHeaderConfig();
            // The plain cache follows the same scheme, synchronized on the map itself instead of
            // the class.
            synchronized (defaultRetrofits) {
                result = defaultRetrofits.get(baseUrl);
            }
            if (result == null) {
                result = buildRetrofit(config, baseUrl, false);
                synchronized (defaultRetrofits) {
                    defaultRetrofits.put(baseUrl, result);
                }
            }
        }

        return result;
    }

    private static Retrofit buildRetrofit(RetrofitConfig config, String baseUrl, boolean logging) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.addConverterFactory(GsonConverterFactory.create());

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        if (config != null) {
            // Connect and read each time out after 20 seconds.
            httpClientBuilder.connectTimeout(20_000, TimeUnit.MILLISECONDS).readTimeout(20_000, TimeUnit.MILLISECONDS);
            httpClientBuilder.addInterceptor(HeaderDynamicInterceptor.getInstance());
            // This runs on every build, but put replaces the key, so the header map keeps a single
            // X-PackageName entry.
            HeaderDynamicInterceptor.add("X-PackageName", GameCoreInitializer.getApp().getPackageName());
        }

        if (logging) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BODY logs headers and full bodies. Added after the header interceptor, it sees the
            // headers that interceptor appended.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClientBuilder.addInterceptor(loggingInterceptor);
        }

        builder.client(httpClientBuilder.build());

        if (config != null) {
            // Callbacks then run on the core executor instead of Retrofit's default Android
            // main-thread executor.
            builder.callbackExecutor(GameCoreInitializer.get().executor);
        }
        // Retrofit's builder rejects a base URL whose path does not end in '/'.
        builder.baseUrl(baseUrl);

        return builder.build();
    }
}
