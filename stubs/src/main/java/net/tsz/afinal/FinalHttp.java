/*
 * Stand-in for net.tsz.afinal.FinalHttp of the afinal library (not served by the package registries):
 * the file download that the players use and the multipart upload that BizInterfaceImpl uses, built on
 * HttpURLConnection. Work runs on a shared pool; every callback is delivered on the Android main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Only download and postFile are offered; afinal's FinalHttp also has get, post and configuration
 * methods, which this stub lacks.
 */
public class FinalHttp {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final int BUFFER_SIZE = 8192;
    /** Least time between two onLoading calls, the last one always goes out. */
    private static final long PROGRESS_INTERVAL_NANOS = 200000000L;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "FinalHttp");
        t.setDaemon(true);
        return t;
    });

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * GETs url into the file at target (written to a temporary file beside it and renamed when
     * complete). Callbacks: onStart, onLoading(total, done), then onSuccess(file) or onFailure;
     * none after the returned handle was stopped.
     */
    public HttpHandler<File> download(final String url, final String target, final AjaxCallBack<File> callBack) {
        final HttpHandler<File> handle = new HttpHandler<File>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                File temp = new File(target + ".tmp");
                HttpURLConnection conn = null;
                try {
                    post(handle, () -> callBack.onStart());
                    conn = open(url);
                    handle.setConnection(conn);
                    int code = conn.getResponseCode();
                    if (code >= 400) {
                        String body = readText(conn.getErrorStream());
                        failure(handle, callBack, new IOException("HTTP " + code), code, body);
                        return;
                    }
                    File dir = file.getAbsoluteFile().getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    long total = conn.getContentLengthLong();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                        copy(handle, in, out, total, callBack);
                    }
                    if (handle.isStop()) {
                        temp.delete();
                        return;
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                    if (!temp.renameTo(file)) {
                        throw new IOException("cannot write " + target);
                    }
                    post(handle, () -> callBack.onSuccess(file));
                } catch (Throwable t) {
                    temp.delete();
                    failure(handle, callBack, t, 0, t.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
        return handle;
    }

    /**
     * POSTs file as multipart/form-data under fieldName and hands the reply text to onSuccess. An error status or a failed connection goes to onFailure.
     */
    public void postFile(final String url, final String fieldName, final File file,
            final AjaxCallBack<String> callBack) {
        final HttpHandler<String> handle = new HttpHandler<String>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    post(handle, () -> callBack.onStart());
                    String boundary = "----FinalHttp" + UUID.randomUUID().toString().replace("-", "");
                    StringBuilder head = new StringBuilder();
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    head.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(fieldName)
                        .append("\"; filename=\"").append(file.getName()).append("\"\r\n")
                        .append("Content-Type: ").append(type == null ? "application/octet-stream" : type)
                        .append("\r\n\r\n");
                    byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
                    byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
                    long fileLength = file.length();
                    long total = headBytes.length + fileLength + tailBytes.length;

                    conn = open(url);
                    handle.setConnection(conn);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(total);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                        out.write(headBytes);
                        copy(handle, in, out, fileLength, callBack);
                        out.write(tailBytes);
                    }
                    int code = conn.getResponseCode();
                    if (code >= 400) {
                        String body = readText(conn.getErrorStream());
                        failure(handle, callBack, new IOException("HTTP " + code), code, body);
                        return;
                    }
                    final String reply = readText(conn.getInputStream());
                    post(handle, () -> callBack.onSuccess(reply));
                } catch (Throwable t) {
                    failure(handle, callBack, t, 0, t.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    /** Copies in to out, reporting progress as (total, done) every so often and once at the end. */
    private void copy(HttpHandler<?> handle, InputStream in, OutputStream out, final long total,
            final AjaxCallBack<?> callBack) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long done = 0;
        long last = System.nanoTime();
        int n;
        while (!handle.isStop() && (n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            long now = System.nanoTime();
            if (now - last >= PROGRESS_INTERVAL_NANOS) {
                last = now;
                final long current = done;
                post(handle, () -> callBack.onLoading(total, current));
            }
        }
        final long current = done;
        post(handle, () -> callBack.onLoading(total < 0 ? current : total, current));
    }

    private void failure(HttpHandler<?> handle, final AjaxCallBack<?> callBack, final Throwable t, final int errorNo,
            final String strMsg) {
        post(handle, () -> callBack.onFailure(t, errorNo, strMsg));
    }

    /** Runs r on the main thread unless the request was stopped by then. */
    private void post(final HttpHandler<?> handle, final Runnable r) {
        if (handle.isStop()) {
            return;
        }
        mHandler.post(() -> {
            if (!handle.isStop()) {
                r.run();
            }
        });
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            while ((n = is.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
