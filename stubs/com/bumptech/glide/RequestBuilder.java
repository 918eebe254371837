// Stand-in for com.bumptech.glide.RequestBuilder: loads its model into an ImageView, through the transformation when one is set.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestBuilder {
    private final Context context;
    /** A String URL, a Bitmap or an Integer resource id. */
    private final Object model;
    private int errorId;
    private int placeholderId;
    private boolean centerCrop;
    private Transformation<Bitmap> transformation;

    RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public RequestBuilder error(int resourceId) {
        this.errorId = resourceId;
        return this;
    }

    public RequestBuilder placeholder(int resourceId) {
        this.placeholderId = resourceId;
        return this;
    }

    public RequestBuilder centerCrop() {
        this.centerCrop = true;
        return this;
    }

    public RequestBuilder transform(Transformation<Bitmap> transformation) {
        this.transformation = transformation;
        return this;
    }

    /**
     * A URL loads on a background thread and is shown on the main thread; a bitmap or resource
     * shows at once. The view is tagged with this load, so an older load that ends later is dropped.
     */
    public void into(final ImageView view) {
        final Object request = new Object();
        ViewTarget.setRequest(view, request);
        if (centerCrop) {
            // Glide's centerCrop crops the bitmap with a CenterCrop transformation, which a later
            // transform() replaces; this stub only sets the view's scale type.
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        }
        if (model instanceof String) {
            final Handler main = new Handler(Looper.getMainLooper());
            // Each load starts its own thread and nothing is cached in memory or on disk, unlike
            // Glide, which uses its executors and caches.
            new Thread(() -> {
                final Bitmap bitmap = fetch((String) model);
                main.post(() -> {
                    if (ViewTarget.getRequest(view) == request) {
                        show(view, bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap));
                    }
                });
            }, "glide-load").start();
        } else if (model instanceof Bitmap) {
            show(view, new BitmapDrawable(context.getResources(), (Bitmap) model));
        } else {
            Drawable drawable;
            try {
                drawable = context.getDrawable((Integer) model);
            } catch (RuntimeException e) {
                drawable = null;
            }
            show(view, drawable);
        }
    }

    private static Bitmap fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                // The image is decoded at full size, while Glide downsamples to the target's size.
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private void show(ImageView view, Drawable drawable) {
        if (drawable == null) {
            if (errorId != 0) {
                view.setImageResource(errorId);
            }
            return;
        }
        if (transformation == null) {
            view.setImageDrawable(drawable);
            return;
        }
        Bitmap source = toBitmap(drawable);
        // Like Glide, the target size is the view's size once it is laid out.
        int width = view.getWidth() > 0 ? view.getWidth() : source.getWidth();
        int height = view.getHeight() > 0 ? view.getHeight() : source.getHeight();
        // The transformation runs here on the main thread, while Glide transforms off the main
        // thread and caches the result.
        Resource<Bitmap> result = transformation.transform(context,
                BitmapResource.obtain(source, Glide.get(context).getBitmapPool()), width, height);
        view.setImageBitmap(result.get());
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
