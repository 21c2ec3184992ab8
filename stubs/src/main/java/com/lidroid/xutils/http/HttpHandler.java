// Small stand-in for the xUtils 2 class HttpHandler, written for this app (called members only):
// one running download. It fetches the URL over HttpURLConnection on a pool thread into the target
// file (resuming with a Range header when asked and the file already has bytes) and reports to its
// RequestCallBack on the main thread. The callback can be swapped while the download runs; later
// events go to the new one. cancel() stops the transfer and reports onCancelled.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpHandler<T> {
    /** Least time between two onLoading reports, in milliseconds. */
    private static final long LOADING_INTERVAL = 1000;
    private static final Pattern FILENAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    /** One lock per target path, so a cancelled transfer has let go of a file before another writes it. */
    private static final Map<String, Object> FILE_LOCKS = new HashMap<String, Object>();
    private static Handler mainHandler;

    private final String url;
    private final File target;
    private final boolean autoResume;
    private final boolean autoRename;
    private volatile RequestCallBack<T> callBack;
    private volatile boolean cancelled;
    private boolean finished;
    private Future<?> future;

    /** Built by HttpUtils.download; the transfer begins with start. */
    public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
        this.url = url;
        this.target = new File(target);
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        setRequestCallBack(callBack);
    }

    /** Reports onStart and queues the transfer on executor. */
    public synchronized void start(ExecutorService executor) {
        post(new Event(Event.START));
        future = executor.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (lockFor(target)) {
                    download();
                }
            }
        });
    }

    /** Stops the transfer (a queued one never starts) and reports onCancelled; no-op once it ended. */
    public void cancel() {
        synchronized (this) {
            if (finished || cancelled) {
                return;
            }
            cancelled = true;
            if (future != null) {
                future.cancel(false);
            }
        }
        post(new Event(Event.CANCELLED));
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    public void setRequestCallBack(RequestCallBack<T> callBack) {
        if (callBack != null) {
            callBack.setRequestUrl(url);
        }
        this.callBack = callBack;
    }

    private static Object lockFor(File file) {
        synchronized (FILE_LOCKS) {
            String key = file.getAbsolutePath();
            Object lock = FILE_LOCKS.get(key);
            if (lock == null) {
                lock = new Object();
                FILE_LOCKS.put(key, lock);
            }
            return lock;
        }
    }

    private void download() {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            if (cancelled) {
                return;
            }
            long existing = autoResume && target.isFile() ? target.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (existing > 0) {
                connection.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416 && existing > 0) {
                // Nothing lies past the bytes already on disk: the file is complete.
                finish(new ResponseInfo<T>(resultFile(connection)), null, null);
                return;
            }
            if (code < 200 || code >= 300) {
                String msg = "HTTP " + code + " " + connection.getResponseMessage();
                finish(null, new HttpException(msg), msg);
                return;
            }
            // A server that ignores the Range header answers 200 with the whole body: start over.
            boolean append = existing > 0 && code == 206;
            long current = append ? existing : 0;
            long length = contentLength(connection);
            long total = length < 0 ? -1 : current + length;
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create directory " + parent);
            }
            in = connection.getInputStream();
            out = new FileOutputStream(target, append);
            postLoading(total, current);
            long lastReport = System.nanoTime() / 1000000;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (cancelled) {
                    return;
                }
                out.write(buffer, 0, n);
                current += n;
                long now = System.nanoTime() / 1000000;
                if (now - lastReport >= LOADING_INTERVAL) {
                    lastReport = now;
                    postLoading(total, current);
                }
            }
            out.close();
            out = null;
            if (cancelled) {
                return;
            }
            postLoading(total < 0 ? current : total, current);
            finish(new ResponseInfo<T>(resultFile(connection)), null, null);
        } catch (IOException e) {
            finish(null, new HttpException(e), e.getMessage());
        } catch (RuntimeException e) {
            finish(null, new HttpException(e), e.getMessage());
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The target, or with autoRename the target renamed to the server's Content-Disposition name. */
    @SuppressWarnings("unchecked")
    private T resultFile(HttpURLConnection connection) {
        File result = target;
        String disposition = autoRename ? connection.getHeaderField("Content-Disposition") : null;
        if (disposition != null) {
            Matcher m = FILENAME.matcher(disposition);
            if (m.find()) {
                String name = new File(m.group(1).trim()).getName();
                File renamed = new File(target.getParentFile(), name);
                if (name.length() > 0 && !renamed.exists() && target.renameTo(renamed)) {
                    result = renamed;
                }
            }
        }
        return (T) result;
    }

    private static long contentLength(HttpURLConnection connection) {
        String value = connection.getHeaderField("Content-Length");
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Reports the outcome unless cancel() came first; after this, cancel() does nothing. */
    private void finish(ResponseInfo<T> response, HttpException error, String msg) {
        synchronized (this) {
            if (cancelled || finished) {
                return;
            }
            finished = true;
        }
        Event event = new Event(response != null ? Event.SUCCESS : Event.FAILURE);
        event.response = response;
        event.error = error;
        event.msg = msg;
        post(event);
    }

    private void postLoading(long total, long current) {
        if (cancelled) {
            return;
        }
        Event event = new Event(Event.LOADING);
        event.total = total;
        event.current = current;
        post(event);
    }

    private static void post(Runnable runnable) {
        synchronized (HttpHandler.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One callback event, delivered on the main thread to the callback set at that moment. */
    private class Event implements Runnable {
        static final int START = 0;
        static final int LOADING = 1;
        static final int SUCCESS = 2;
        static final int FAILURE = 3;
        static final int CANCELLED = 4;

        final int type;
        long total;
        long current;
        ResponseInfo<T> response;
        HttpException error;
        String msg;

        Event(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            RequestCallBack<T> cb = callBack;
            if (cb == null) {
                return;
            }
            switch (type) {
                case START:
                    cb.onStart();
                    break;
                case LOADING:
                    // Progress read before a cancel() is dropped once the cancel has happened.
                    if (!cancelled) {
                        cb.onLoading(total, current, false);
                    }
                    break;
                case SUCCESS:
                    cb.onSuccess(response);
                    break;
                case FAILURE:
                    cb.onFailure(error, msg);
                    break;
                case CANCELLED:
                    cb.onCancelled();
                    break;
                default:
                    break;
            }
        }
    }
}
