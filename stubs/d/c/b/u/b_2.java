// Stand-in for Volley's BasicNetwork (obfuscated d.c.b.u.b_2): sends a request through its HTTP stack and reads the answer.
package d.c.b.u;

import d.c.b.m;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class b_2 {
    private final f_2 stack;

    public b_2(f_2 stack) {
        this.stack = stack;
    }

    /** performRequest: the body of a 2xx answer; any other status is an IOException. */
    public byte[] a(m<?> request) throws IOException {
        HttpURLConnection connection = stack.a(request);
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
