package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Replacement for the xUtils 2 HTTP helper: sends a request with the form fields of its
 * RequestParams on a background thread and calls the callback back on the main thread.
 */
public class HttpUtils {

    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Returns nothing, unlike xUtils, which gives back an HttpHandler to cancel the request; here
     * a request always runs to its end.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts its own thread, where xUtils queues requests on a thread pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = request(method, url, params);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(body));
                        }
                    });
                } catch (final HttpException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }, "xutils-http").start();
    }

    /** @return the body of a 2xx answer */
    private static String request(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> p : params.getBodyParams().entrySet()) {
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                }
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST) {
                byte[] bytes = form.toString().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpException(code + " " + connection.getResponseMessage());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            throw new HttpException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
