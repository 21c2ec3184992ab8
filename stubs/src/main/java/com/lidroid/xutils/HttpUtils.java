// Small stand-in for the xUtils 2 class HttpUtils, written for this app (called members only):
// starts file downloads (see http.HttpHandler) on a thread pool shared by all instances. Downloads
// are written straight to their target file and never cached, so the cache-expiry settings have
// nothing to act on.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {
    private static final int DEFAULT_POOL_SIZE = 3;
    private static ThreadPoolExecutor executor;

    public HttpUtils() {
    }

    private static synchronized ThreadPoolExecutor executor() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(DEFAULT_POOL_SIZE, DEFAULT_POOL_SIZE, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        private int count;

                        @Override
                        public synchronized Thread newThread(Runnable r) {
                            Thread thread = new Thread(r, "HttpUtils #" + (++count));
                            thread.setDaemon(true);
                            return thread;
                        }
                    });
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        return this;
    }

    public HttpUtils configDefaultHttpCacheExpiry(long defaultExpiry) {
        return this;
    }

    /** How many downloads run at once (across all HttpUtils); the others wait in order. */
    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        if (threadPoolSize > 0) {
            ThreadPoolExecutor pool = executor();
            synchronized (HttpUtils.class) {
                if (threadPoolSize > pool.getMaximumPoolSize()) {
                    pool.setMaximumPoolSize(threadPoolSize);
                    pool.setCorePoolSize(threadPoolSize);
                } else {
                    pool.setCorePoolSize(threadPoolSize);
                    pool.setMaximumPoolSize(threadPoolSize);
                }
            }
        }
        return this;
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callback) {
        return download(url, target, autoResume, false, callback);
    }

    /**
     * Downloads url into target. autoResume: when target already has bytes, ask only for the rest
     * (Range) and append; a server that ignores it sends the whole file, which replaces target.
     * autoRename: on success, rename target to the file name in Content-Disposition if given.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, autoRename, callback);
        handler.start(executor());
        return handler;
    }
}
