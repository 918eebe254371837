// Stand-in for datatransport's CctTransportBackend: only its request and response holders.
package com.google.android.datatransport.cct;

import java.net.URL;

public class CctTransportBackend {
    public static class HttpRequest {
        public final URL url;
        /** A BatchedLogRequest in the library. */
        public final Object requestBody;
        public final String apiKey;

        public HttpRequest(URL url, Object requestBody, String apiKey) {
            this.url = url;
            this.requestBody = requestBody;
            this.apiKey = apiKey;
        }
    }

    public static class HttpResponse {
        /** Null when there is no redirect. */
        public final URL redirectUrl;

        /**
         * The library's response also holds the status code and the delay before the next request.
         */
        public HttpResponse(URL redirectUrl) {
            this.redirectUrl = redirectUrl;
        }
    }
}
