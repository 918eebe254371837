// Stand-in for com.bumptech.glide.load.resource.bitmap.BitmapResource: a Resource holding a Bitmap.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class BitmapResource implements Resource<Bitmap> {
    private final Bitmap bitmap;

    private BitmapResource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Null for a null bitmap, as in Glide. The pool is not kept: this stand-in never recycles. */
    public static BitmapResource obtain(Bitmap bitmap, BitmapPool bitmapPool) {
        return bitmap == null ? null : new BitmapResource(bitmap);
    }

    @Override
    public Bitmap get() {
        return bitmap;
    }
}
