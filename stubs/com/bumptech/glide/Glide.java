// Stand-in for com.bumptech.glide.Glide: the entry point that hands out request managers and the bitmap pool.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class Glide {
    private static Glide glide;

    private final BitmapPool bitmapPool = new BitmapPool();

    public static synchronized Glide get(Context context) {
        if (glide == null) {
            glide = new Glide();
        }
        return glide;
    }

    public static RequestManager with(Activity activity) {
        // This returns a new manager on every call, with no lifecycle tie, while Glide reuses one
        // per activity and follows its lifecycle.
        return new RequestManager(activity);
    }

    public BitmapPool getBitmapPool() {
        return bitmapPool;
    }
}
