/*
 * One shared client turns a method, URL, header map and optional JSON body into a blocking
 * HttpURLConnection exchange and returns the reply body as text. get and post both go through
 * request. It sets both timeouts, writes the body if there is one, rejects any status outside 200
 * to 299, and disconnects on every path.
 */
package com.jalmebex.secure.utils.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

import app.helper.AppHelper;

/**
 * Blocking HTTP calls for the API threads. Any network error or non-2xx reply throws an
 * IOException whose message starts with the status, e.g. "HTTP 403 Forbidden".
 */
public class HttpClients {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built client to
     * other threads.
     */
    private static volatile HttpClients instance;
    // Connect and read timeout in ms.
    public int timeout = 15000;

    public HttpClients() {
    }

    public static HttpClients getInstance() {
        if (instance == null) {
            synchronized (HttpClients.class) {
                if (instance == null) {
                    instance = new HttpClients();
                }
            }
        }
        return instance;
    }

    public String get(String url, Map<String, String> headers) throws IOException {
        return request("GET", url, headers, null);
    }

    /**
     * Sends body as UTF-8 JSON.
     */
    public String post(String url, Map<String, String> headers, JSONObject body) throws IOException {
        // body must not be null here: toString on null would throw before any connection is made.
        return request("POST", url, headers, body.toString());
    }

    private String request(String method, String url, Map<String, String> headers, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The length is the UTF-8 byte count, not the character count, so {"n":"é"} is
                // sent as 10 bytes for 9 characters.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            // The status is read before the body, so a 404 throws "HTTP 404" plus the reason text
            // instead of reaching getInputStream.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            return AppHelper.readStream(connection.getInputStream(), "UTF-8");
        } finally {
            // Runs on success and on every throw, so an error reply or timeout still releases the
            // connection.
            connection.disconnect();
        }
    }
}
