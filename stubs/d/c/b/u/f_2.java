// Stand-in for Volley's HurlStack (obfuscated d.c.b.u.f_2): opens the HttpURLConnection for a request and sends its body.
package d.c.b.u;

import d.c.b.m;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class f_2 {
    /** executeRequest: returns the connection with the request sent; the caller reads the answer. */
    public HttpURLConnection a(m<?> request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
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
