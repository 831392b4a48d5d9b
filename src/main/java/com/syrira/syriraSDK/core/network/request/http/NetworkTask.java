package com.syrira.syriraSDK.core.network.request.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.syrira.syriraSDK.network.request.NetworkResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP request to the backend, run on the shared network threads. The callback is told on the
 * main thread: onSuccess for a 2xx status, else onError with the status and body. A request that
 * cannot reach the server ends with status 105.
 */
public final class NetworkTask {
    public static final int NO_CONNECTION = 105;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String baseUrl;
    private final String endpoint;
    private final HttpMethod httpMethod;
    private final HashMap<String, String> params;
    private final HashMap<String, String> headers;
    private final Object body;
    public Object extra;
    public ResponseCallback callback;

    public NetworkTask(String baseUrl, String endpoint, HttpMethod httpMethod, RequestKind kind,
                       HashMap<String, String> params, HashMap<String, String> headers, Object body) {
        this.baseUrl = baseUrl;
        this.endpoint = endpoint;
        this.httpMethod = httpMethod;
        this.params = params;
        this.headers = headers;
        this.body = body;
    }

    public void execute() {
        EXECUTOR.execute(() -> {
            NetworkResponse response = run();
            if (callback != null) {
                MAIN.post(() -> {
                    if (response.statusCode >= HttpURLConnection.HTTP_OK && response.statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response);
                    }
                });
            }
        });
    }

    private NetworkResponse run() {
        HttpURLConnection connection = null;
        try {
            String url = (baseUrl.endsWith("/") ? baseUrl : baseUrl + "/") + endpoint;
            if (params != null && !params.isEmpty()) {
                Uri.Builder query = new Uri.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    query.appendQueryParameter(param.getKey(), param.getValue());
                }
                url += (url.contains("?") ? "&" : "?") + query.build().getEncodedQuery();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(httpMethod.name());
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null) {
                        // Header values may not hold line breaks.
                        connection.setRequestProperty(header.getKey(), header.getValue().trim());
                    }
                }
            }
            if (body != null && httpMethod == HttpMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            NetworkResponse response = new NetworkResponse(status, read(in));
            if (status >= HttpURLConnection.HTTP_MULT_CHOICE) {
                response.errorMessage = response.response;
            }
            return response;
        } catch (IOException e) {
            NetworkResponse response = new NetworkResponse(NO_CONNECTION, null);
            response.errorMessage = String.valueOf(e.getMessage());
            return response;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
