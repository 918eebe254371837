/*
 * Glide transformation that redraws a bitmap inside a rounded rectangle inset by a margin, strokes
 * a border along that shape, and rounds only the corners chosen by bit flags. transform draws into
 * a pooled or new bitmap and wraps it for Glide's pool, while toString joins all settings into the
 * one string behind equals, hashCode and the disk cache key.
 */
package app.ui.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class RoundedCornerTransform implements Transformation<Bitmap> {
    public BitmapPool bitmapPool;
    public final String cacheKeyId = RoundedCornerTransform.class.getName();
    public int margin;
    public int radius;
    public int borderWidth;
    public int borderColor;
    public int cornerFlags;

    public RoundedCornerTransform(Context context, int radius, int margin, int borderWidth, int borderColor, int cornerFlags) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
        this.margin = margin;
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
        this.cornerFlags = cornerFlags;
    }

    /**
     * Instances with the same radius, margin, border and corners are equal, with one hash and one
     * disk key, so Glide's caches never serve a bitmap drawn with other settings.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof RoundedCornerTransform && toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return this.cacheKeyId + "(" + radius + "," + margin + "," + borderWidth + "," + borderColor + "," + cornerFlags + ")";
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(toString().getBytes(Key.CHARSET));
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();
        // The output keeps the source's size in ARGB_8888, reusing a pooled bitmap of that size
        // and config when the pool has one.
        Bitmap result = this.bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The CLAMP shader maps source pixels to the same canvas coordinates, so filling the path
        // shows the image cut to the rounded shape.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(this.borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth((float) this.borderWidth);
        float widthF = (float) width;
        float marginF = (float) this.margin;
        float right = widthF - marginF;
        float bottom = ((float) height) - marginF;
        int strokeWidth = this.borderWidth;
        // Integer division halves the stroke, so a border of 5 gives 2: with width 100 and margin
        // 4 the rect spans 6 to 94, keeping the outer half of the stroke inside the bitmap.
        float insetRight = right - ((float) (strokeWidth / 2));
        float insetBottom = bottom - ((float) (strokeWidth / 2));
        Path path = new Path();
        float[] radii = new float[8];
        // Each of the low four bits of cornerFlags enables rounding of one corner
        int flags = this.cornerFlags & 15;
        // Bits are read in reverse of addRoundRect's order (top-left, top-right, bottom-right,
        // bottom-left): bit 3 is top-left and bit 0 bottom-left, so flags 12 round only the two
        // top corners.
        for (int corner = 3; corner >= 0; corner--) {
            int index = corner * 2;
            radii[index + 1] = (flags & 1) > 0 ? (float) this.radius : 0.0f;
            radii[index] = (flags & 1) > 0 ? (float) this.radius : 0.0f;
            flags >>= 1;
        }
        float inset = (float) (this.margin + (this.borderWidth / 2));
        path.addRoundRect(new RectF(inset, inset, insetRight, insetBottom), radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
        // The border is stroked after the fill so it sits on top of the image's edge.
        canvas.drawPath(path, borderPaint);
        // Wrapping with the pool lets Glide return the bitmap to the pool when the resource is
        // recycled.
        return BitmapResource.obtain(result, this.bitmapPool);
    }
}
