// Stand-in for Volley's HurlStack: opens the HttpURLConnection for a request and sends its body.
package com.android.volley.toolbox;

import com.android.volley.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HurlStack {
    /** Returns the connection with the request sent; the caller reads the answer. */
    public HttpURLConnection executeRequest(Request<?> request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        // These are fixed at 10 s, while Volley's HurlStack takes both from the request's timeout,
        // which is 2500 ms by default.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setUseCaches(false);
        connection.setRequestMethod(request.method);
        byte[] body = request.body();
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        return connection;
    }
}
