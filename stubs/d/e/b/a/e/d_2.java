// Stand-in for datatransport's CctTransportBackend (obfuscated d.e.b.a.e.d_2): only its request and response holders.
package d.e.b.a.e;

import java.net.URL;

public class d_2 {
    /** HttpRequest */
    public static class a {
        public final URL a;
        /** The request body (a BatchedLogRequest in the library). */
        public final Object b;
        /** The API key. */
        public final String c;

        public a(URL url, Object body, String apiKey) {
            this.a = url;
            this.b = body;
            this.c = apiKey;
        }
    }

    /** HttpResponse */
    public static class b_2 {
        /** The redirect URL, or null. */
        public final URL b;

        public b_2(URL redirectUrl) {
            this.b = redirectUrl;
        }
    }
}
