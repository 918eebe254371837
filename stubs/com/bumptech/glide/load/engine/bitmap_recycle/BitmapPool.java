// Stand-in for com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool: hands out bitmaps for transformations.
package com.bumptech.glide.load.engine.bitmap_recycle;

import android.graphics.Bitmap;

public class BitmapPool {
    /** Nothing is released back to this stand-in, so every bitmap is new (clear, as Glide's are). */
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
}
