/*
 * Application base class that installs MultiDex, wraps the default crash handler, sets up a global
 * image loader, and counts started activities through its own lifecycle callbacks. onCreate
 * replaces the thread-wide handler with crashHandler after saving the previous one, which
 * crashHandler later forwards to. Subclasses implement onActivityVisible, which is called each
 * time any activity starts.
 */
package com.jalmebex.secure.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public abstract class BaseApp extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Number of started, not yet stopped activities; it rises in onActivityStarted and falls in
     * onActivityStopped.
     */
    public int activityCount;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);


        try {
            // Any exception from MultiDex.install is ignored, and startup continues.
            MultiDex.install(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Called before the increment, so the subclass sees the count without this activity: 0
        // when the app's first activity starts.
        onActivityVisible(activity);
        activityCount++;
    }

    public abstract void onActivityVisible(Activity activity);

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        --activityCount;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public static Thread.UncaughtExceptionHandler defaultExceptionHandler;

    // Swallows the "Results have already been set" crash from Google Play services, forwards everything else
    public static Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            String firstTrace = null;
            // firstTrace stays null for a null throwable or an empty stack, which skips the filter
            // and forwards the crash.
            if (throwable != null && throwable.getStackTrace() != null && throwable.getStackTrace().length > 0) {
                firstTrace = throwable.getStackTrace()[0].toString();
            }
            if (!TextUtils.isEmpty(firstTrace) && firstTrace.contains("com.google.android.gms")) {
                String exceptionMsg = throwable.getMessage();
                if (exceptionMsg != null && exceptionMsg.contains("Results have already been set")) {
                    return;
                }
            }
            if (BaseApp.defaultExceptionHandler != null) {
                // If no previous handler was saved, the crash is neither filtered nor forwarded.
                BaseApp.defaultExceptionHandler.uncaughtException(thread, throwable);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The previous handler must be saved before crashHandler is installed; read afterwards, it
        // would be crashHandler itself, and forwarding would call itself forever.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        activityCount = 0;
        initImageLoader();
        this.registerActivityLifecycleCallbacks(this);
    }

    public final void initImageLoader() {
        DisplayImageOptions options;
        // If the builder with both options throws, it is rebuilt with only cacheInMemory(true).
        try {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            options = builder.build();
        } catch (Exception e) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            options = builder.build();
        }
        // Memory cache of 10 * 1024 * 1024 = 10,485,760 bytes; options becomes the default for
        // every display call that passes none.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).memoryCacheSize(10 * 1024 * 1024).defaultDisplayImageOptions(options).build());

    }

    @Override
    public void onTerminate() {
        unregisterActivityLifecycleCallbacks(this);
        super.onTerminate();
    }
}
