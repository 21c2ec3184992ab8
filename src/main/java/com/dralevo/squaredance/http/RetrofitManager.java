/*
 * Creates and caches Retrofit service proxies that share one OkHttp disk cache and add app headers
 * to each call, and runs their RxJava Observables into a ResultCallback. getService builds a
 * service on first use of each interface, each with its own OkHttpClient. That client's first
 * interceptor forces cache-only reads when offline and rewrites Cache-Control, and its second adds
 * device, app and token headers. subscribe does the work on the IO scheduler and delivers to the
 * callback on the main one.
 */
package com.dralevo.squaredance.http;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api.scheduling.SchedulerProvider;
import com.dralevo.squaredance.helper.GsonUtil;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;

/**
 * Builds Retrofit services against ApiConfig.apiBaseUrl + apiVersion, one per interface class, and
 * keeps them for the life of the process.
 */
public class RetrofitManager {

    private static RetrofitManager instance;
    /**
     * Keyed by interface class name; entries are never removed, so each service is built once per
     * process.
     */
    private HashMap<String, Object> serviceCache;
    private String baseUrl;
    /**
     * Created by the first createService call and shared by every client built after it.
     */
    private okhttp3.Cache cache;

    private RetrofitManager() {
        baseUrl = ApiConfig.apiBaseUrl + ApiConfig.apiVersion;
        serviceCache = new HashMap<>();
    }

    /**
     * Lazy creation with a double check, so the lock is taken only while instance is still null.
     */
    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> clazz) {
        if (serviceCache.containsKey(clazz.getName())) {
            return (T) serviceCache.get(clazz.getName());
        } else {
            T service = createService(clazz);
            serviceCache.put(clazz.getName(), service);
            return service;
        }
    }

    private <T> T createService(Class<T> clazz) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each client uses 15 s connect, read and write timeouts.
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);

        if (cache == null) {
            // 设置缓存目录
            File cacheDirectory = new File(MyApplication.getInstance().getCacheDir(), "OkHttpCache");
            // 10 * 1024 * 1024 = 10485760 bytes, a 10 MiB limit in the app's cache directory under
            // OkHttpCache.
            cache = new okhttp3.Cache(cacheDirectory, 10 * 1024 * 1024);
        }
        builder.cache(cache);

        // Added first, so it sees each request before the header interceptor and gets the response
        // after it.
        builder.addInterceptor(new NetworkCacheInterceptor());//设置接口缓存
        builder.addInterceptor(createHeaderInterceptor());// 添加请求头拦截器

        return createRetrofit(clazz, builder.build());
    }

    private <T> T createRetrofit(Class<T> clazz, OkHttpClient client) {
        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit rejects a base URL that does not end in "/", so apiBaseUrl + apiVersion must
        // end with one.
        Retrofit retrofit = builder
                .baseUrl(baseUrl)//请求地址
                .addConverterFactory(GsonConverterFactory.create())//数据解析类
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();
        return retrofit.create(clazz);
    }

    /**
     * 设置请求头拦截器
     */
    private Interceptor createHeaderInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                // Headers are appended with add, so a header already on the request keeps its
                // value and the new one sits beside it. The values, accessToken included, are read
                // on every call, so a new token applies from the next request.
                Headers headers = originalRequest.headers().newBuilder()
                        .add("Content-Type", "application/json; charset=utf-8")
                        .add("Accept", "application/json")
                        .add("os_platform", "android")
                        .add("type", MyApplication.getInstance().getResources().getString(R.string.http_type))
                        .add("device_id", DeviceUtils.getDeviceId(MyApplication.getInstance()))
                        .add("version", MyApplication.getInstance().getVersionName())
                        .add("screen_width", String.valueOf(DeviceUtils.getScreenWidth(MyApplication.getInstance())))
                        .add("screen_height", String.valueOf(DeviceUtils.getScreenHeight(MyApplication.getInstance())))
                        .add("os_version", DeviceUtils.getOsVersion())
                        .add("device_model", DeviceUtils.getDeviceModel())
                        .add("channel_id", MyApplication.getInstance().getChannel())
                        .add("accessToken", UserPrefs.getInstance().getUserInfo().getAccessToken())
                        .build();
                Request requestWithHeaders = originalRequest.newBuilder()
                        .headers(headers)
                        .build();

                return chain.proceed(requestWithHeaders);
            }
        };
    }

    public <T> void subscribe(final int requestType,
                              final ResultCallback<T> callback,
                              SchedulerProvider schedulerProvider,
                              Observable<T> observable) {
        // The upstream work runs on the IO scheduler, and onNext and onError run on the main
        // scheduler.
        observable.observeOn(schedulerProvider.mainScheduler())
                .subscribeOn(schedulerProvider.ioScheduler())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // getMessage may be null, in which case the callback gets a null error
                        // string.
                        callback.onFailure(requestType, e.getMessage());
                    }

                    @Override
                    public void onNext(T result) {
                        Logger.d("HttpRetrofitManager", "onNext: result =" + GsonUtil.getGson().toJson(result));
                        // The result is serialized again with Gson to supply the response string,
                        // so that string is the JSON of the parsed object, not the server's raw
                        // text.
                        callback.onSuccess(requestType, GsonUtil.getGson().toJson(result), result);
                    }
                });
    }

    /**
     * 根据网络状况获取缓存的拦截器
     */
    private class NetworkCacheInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // Offline, FORCE_CACHE makes OkHttp answer from the disk cache only, with a 504 if
            // nothing is stored.
            if (!DeviceUtils.isNetworkConnected()) {
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
            }
            Response originalResponse = chain.proceed(request);
            // Connectivity is checked again after the call, so this branch can differ from the
            // first check.
            if (DeviceUtils.isNetworkConnected()) {
                // One hour: 60 * 60 = 3600 seconds.
                int maxAge = 60 * 60;
                return originalResponse.newBuilder().removeHeader("Pragma").header("Cache-Control", "public, max-age=" + maxAge).build();
            } else {
                //没网的时候统一配置
                int maxStale = 60 * 60 * 24 * 28;
                // maxStale is 60 * 60 * 24 * 28 = 2419200 seconds, or 28 days.
                return originalResponse.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .build();
            }
        }
    }

}
