/*
 * Loads and shows an app-open ad during the splash flow, with all ad state held in static fields
 * shared by every instance. Constructing it registers it for activity callbacks, which track the
 * latest started activity, and for process ON_START, which calls showAdIfAvailable with a
 * SplashAdCallback. If no fresh ad is cached, the callback continues at once and a load starts
 * unless one is already running. If an ad is cached, it is shown, and on dismissal the showing
 * activity is replaced by start_screen. adShown stops any further show once an ad has appeared or
 * start_screen has been reached.
 */
package com.jalmebex.freevpnmaster;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.jalmebex.secure.start_screen;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.vpn.core.AdGate;
import app.vpn.core.AppOpenLoadCallback;
import app.vpn.core.SplashAdCallback;

import java.util.Date;

public class SplashOpenAds implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Static, yet written by the constructor; the last constructed application is the context for
     * ad loads.
     */
    public static Main_application app;

    public static boolean adShown = false;
    public static AppOpenAd appOpenAd = null;
    public static boolean isLoading = false;
    public static boolean loadRequested = false;
    /**
     * Compared against the current time in isAdAvailable; 0 means no load recorded.
     */
    public static long adLoadTimeMillis = 0L;
    /**
     * Last activity started before any ad was shown; null until the first start.
     */
    public Activity currentActivity;

    public interface AdFinishedCallback {
        void onContinue();
    }

    public static boolean isAdAvailable() {
        // 14400000 ms is 4 hours. For example, an ad loaded at T is still available at T+3h but
        // not at T+4h.
        return appOpenAd != null && ((new Date().getTime() - adLoadTimeMillis) < 14400000L);
    }

    public static void showAdIfAvailable(Activity activity, AdFinishedCallback onAdFinished) {
        // Once true, nothing here runs, not even the callback.
        if (adShown) {
            return ;
        }
        if (!isAdAvailable()) {
            // The caller continues before the load starts, so it never waits for the ad.
            onAdFinished.onContinue();
            // isLoading stops a second load request while one is pending.
            if (!isLoading && !isAdAvailable()) {
                isLoading = true;
                AdManagerAdRequest loadAdRequest = new AdManagerAdRequest.Builder().build();
                AppOpenAd.load(
                        app,
                        "YOUR_APP_OPEN_AD_UNIT_ID"
                        , loadAdRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenLoadCallback());
            }
            return;
        }

        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Clearing the single-use ad makes isAdAvailable false until a new one
                        // loads.
                        appOpenAd = null;
                        adShown = true;
                        // 50 ms later the activity that showed the ad starts start_screen and
                        // finishes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.startActivity(new Intent(activity, start_screen.class));
                                activity.finish();
                            }
                        }, 50L);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        appOpenAd = null;
                        // adShown stays false so a later foregrounding can try again; the cleared
                        // ad makes the next call load a fresh one.
                        adShown = false;
                        String str = adError.getMessage();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        adShown = true;
		 AdGate.adWasShown = true;

                    }
                });
        appOpenAd.show(activity);
    }

    public SplashOpenAds(Main_application appStart) {
        // Writes the static field through the instance.
        this.app = appStart;
        appStart.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // Passes whatever activity onActivityStarted last recorded.
        showAdIfAvailable(currentActivity, new SplashAdCallback(this));
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // After an ad has shown, currentActivity stays on the activity that was current at that
        // time.
        if (!adShown) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

}
