/*
 * Starts a new thread for each GET, reads the whole body as UTF-8 and hands it to the callback
 * from that thread. Callers must post any UI work themselves, and separate requests finish in no
 * fixed order.
 */
package com.eldevex.jdsdk.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET on a worker thread. The answer's body is handed to the callback on that thread; a
 * request that fails is logged and not answered, so the caller's progress dialog times out.
 */
public class NetClient {
    /**
     * In milliseconds. It applies both to connecting and to reading, so a stalled request gives up
     * after 15 s without progress.
     */
    private static final int TIMEOUT = 15000;

    public interface ResponseCallback {
        void onResponse(String response);
    }

    public static void get(final String url, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = read(url);
                } catch (IOException e) {
                    Log.e("NetClient", "request failed: " + e);
                    return;
                }
                callback.onResponse(body);
            }
        }).start();
    }

    private static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // getInputStream also throws for error status codes, so those answers get no callback
        // either.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The connection is disconnected whether or not reading succeeded.
            connection.disconnect();
        }
    }
}
