// Stand-in for com.bumptech.glide.RequestManager: starts a request for a URL, a bitmap or a resource id.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    /** An http(s) URL, fetched on a background thread. */
    public RequestBuilder load(String url) {
        // Glide also accepts file paths here; a path is not a java.net.URL, so it ends in the
        // error image.
        return new RequestBuilder(context, url);
    }

    public RequestBuilder load(Bitmap bitmap) {
        return new RequestBuilder(context, bitmap);
    }

    /** A drawable resource id. */
    public RequestBuilder load(Integer resourceId) {
        return new RequestBuilder(context, resourceId);
    }
}
