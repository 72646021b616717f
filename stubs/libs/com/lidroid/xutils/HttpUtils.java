/*
 * Small replacement for xUtils 2.x, written for this project from the app's calls; not the
 * original library. Makes HTTP requests with HttpURLConnection on a background thread and hands
 * onStart, onLoading, onSuccess and onFailure to the callback on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final int TIMEOUT_MS = 15000;
    private static final long PROGRESS_INTERVAL_NS = 200000000L;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Requests url; a 2xx answer's body, decoded by its charset (UTF-8 if none), is the result. */
    public void send(final HttpRequest.HttpMethod method, final String url,
            final RequestCallBack<String> callBack) {
        // Unlike xUtils, whose send returns an HttpHandler that can cancel the request, this stub
        // returns nothing, so a request once started cannot be stopped.
        execute(callBack, new Callable<String>() {
            @Override
            public String call() throws Exception {
                HttpURLConnection conn = open(url, method.name());
                try {
                    checkStatus(conn);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    InputStream in = conn.getInputStream();
                    try {
                        copy(in, body, 0, contentLength(conn), callBack);
                    } finally {
                        in.close();
                    }
                    return new String(body.toByteArray(), charset(conn.getContentType()));
                } finally {
                    conn.disconnect();
                }
            }
        });
    }

    /**
     * Writes url's body to target; the result is the file written. With autoResume an existing
     * file is continued when the server answers the Range request with 206 and a Content-Range
     * starting at its end, and written anew otherwise. (Every caller passes autoRename false.)
     */
    public void download(final String url, final String target, final boolean autoResume,
            final boolean autoRename, final RequestCallBack<File> callBack) {
        // This stub ignores autoRename. In xUtils, autoRename true renames the downloaded file to
        // the name given in the response's Content-Disposition header. Like send, download here
        // returns nothing, so it cannot be cancelled either.
        execute(callBack, new Callable<File>() {
            @Override
            public File call() throws Exception {
                File file = new File(target);
                File dir = file.getAbsoluteFile().getParentFile();
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                    throw new HttpException("cannot create " + dir);
                }
                long existing = autoResume && file.isFile() ? file.length() : 0;
                HttpURLConnection conn = open(url, "GET");
                try {
                    if (existing > 0) {
                        conn.setRequestProperty("Range", "bytes=" + existing + "-");
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL
                                || rangeStart(conn.getHeaderField("Content-Range")) != existing) {
                            if (conn.getResponseCode() / 100 != 2
                                    || conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                                // Not a usable continuation: fetch the whole file instead.
                                conn.disconnect();
                                conn = open(url, "GET");
                            }
                            existing = 0;
                        }
                    }
                    checkStatus(conn);
                    long length = contentLength(conn);
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file, existing > 0);
                    try {
                        copy(in, out, existing, length < 0 ? -1 : existing + length, callBack);
                    } finally {
                        out.close();
                        in.close();
                    }
                    return file;
                } finally {
                    conn.disconnect();
                }
            }
        });
    }

    private <T> void execute(final RequestCallBack<T> callBack, final Callable<T> request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpException error;
                try {
                    final T result = request.call();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>(result));
                        }
                    });
                    return;
                } catch (HttpException e) {
                    error = e;
                } catch (Exception e) {
                    error = new HttpException(e);
                }
                final HttpException failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(failure, failure.getMessage());
                    }
                });
            }
        });
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    private static void checkStatus(HttpURLConnection conn) throws IOException, HttpException {
        int code = conn.getResponseCode();
        if (code / 100 != 2) {
            throw new HttpException("HTTP " + code + " " + conn.getResponseMessage());
        }
    }

    /** Copies in to out; done bytes were had before, total is -1 when unknown. */
    private void copy(InputStream in, OutputStream out, long done, final long total,
            final RequestCallBack<?> callBack) throws IOException {
        byte[] buffer = new byte[8192];
        long lastReport = System.nanoTime();
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            if (System.nanoTime() - lastReport >= PROGRESS_INTERVAL_NS) {
                lastReport = System.nanoTime();
                postLoading(callBack, total, done);
            }
        }
        postLoading(callBack, total, done);
    }

    private void postLoading(final RequestCallBack<?> callBack, final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private static long contentLength(HttpURLConnection conn) {
        try {
            return Long.parseLong(conn.getHeaderField("Content-Length").trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The first byte of a "bytes first-last/size" Content-Range, or -1. */
    private static long rangeStart(String contentRange) {
        if (contentRange == null || !contentRange.trim().startsWith("bytes ")) {
            return -1;
        }
        String range = contentRange.trim().substring(6).trim();
        int dash = range.indexOf('-');
        try {
            return dash > 0 ? Long.parseLong(range.substring(0, dash).trim()) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Charset charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.US).startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (IllegalArgumentException e) {
                        break;
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }
}
