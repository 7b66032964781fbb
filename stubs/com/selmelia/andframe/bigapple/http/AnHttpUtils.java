// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.http;

import android.os.Handler;
import android.os.Looper;

import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.http.client.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asynchronous HTTP: post sends the params as multipart/form-data on a background thread and hands
 * the response body (or the failure) to the callback on the UI thread.
 */
public class AnHttpUtils {

    private static final int TIMEOUT = 30000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void post(final String url, final RequestParams params, final RequestCallBack<String> callBack) {
        new Thread("AnHttpUtils") {
            @Override
            public void run() {
                int status = -1;
                try {
                    String boundary = "----AnHttpUtils" + System.currentTimeMillis();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    conn.setChunkedStreamingMode(8192);
                    OutputStream out = conn.getOutputStream();
                    try {
                        params.writeMultipart(out, boundary);
                    } finally {
                        out.close();
                    }
                    status = conn.getResponseCode();
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    final String body = read(in);
                    conn.disconnect();
                    if (status >= 200 && status < 300) {
                        mainHandler.post(new Runnable() {
                            public void run() {
                                callBack.onSuccess(body);
                            }
                        });
                    } else {
                        fail(callBack, new IOException("HTTP " + status + " from " + url), status, body);
                    }
                } catch (final Exception e) {
                    fail(callBack, e, status, e.getMessage());
                }
            }
        }.start();
    }

    private void fail(final RequestCallBack<String> callBack, final Throwable t, final int errorNo, final String msg) {
        mainHandler.post(new Runnable() {
            public void run() {
                callBack.onFailure(t, errorNo, msg);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
