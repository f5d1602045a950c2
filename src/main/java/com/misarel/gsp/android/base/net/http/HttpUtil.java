package com.misarel.gsp.android.base.net.http;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {
    private static final int TIMEOUT_MS = 15000;

    /**
     * Posts params as a form on a worker thread and hands the answer to callback on the
     * activity's UI thread: onSuccess for a 2xx status, onError for any other status or when
     * the connection fails.
     */
    public static void asyncPost(final Activity activity, final HttpCallback callback, final String url,
                                 final Map<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                String body = null;
                String detail;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(encode(params).getBytes("UTF-8"));
                    out.close();
                    status = conn.getResponseCode();
                    detail = conn.getResponseMessage();
                    body = read(status / 100 == 2 ? conn.getInputStream() : conn.getErrorStream());
                    conn.disconnect();
                } catch (IOException e) {
                    detail = e.toString();
                }
                final int statusCode = status;
                final String response = body;
                final String message = detail;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (statusCode / 100 == 2) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(statusCode, response, message);
                        }
                    }
                });
            }
        }).start();
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
            form.append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return form.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
