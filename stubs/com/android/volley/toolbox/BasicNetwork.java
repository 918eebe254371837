// Stand-in for Volley's BasicNetwork: sends a request through its HTTP stack and reads the answer.
package com.android.volley.toolbox;

import com.android.volley.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class BasicNetwork {
    private final HurlStack stack;

    public BasicNetwork(HurlStack stack) {
        this.stack = stack;
    }

    /** The body of a 2xx answer; any other status is an IOException. */
    public byte[] performRequest(Request<?> request) throws IOException {
        // Unlike Volley, which retries under the request's RetryPolicy, throws VolleyError and
        // returns a NetworkResponse, this stub tries once and returns the bare body.
        HttpURLConnection connection = stack.executeRequest(request);
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " from " + request.url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}
