package com.jalmebex.secure;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.jalmebex.freevpnmaster.Main_application;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.ads.AppOpenCallback;

import java.util.Date;

/**
 * Loads and shows app open ads.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
  private static final String AD_UNIT_ID = "YOUR_APP_OPEN_AD_UNIT_ID";
  public Main_application myApplication;

  public static boolean isShowingAd = false;

  /** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad. */
  public long loadTime = 0;

  /**
   * Activity callbacks keep currentActivity up to date; the process lifecycle observer makes
   * onStart run each time the app comes to the foreground.
   */
  public AppOpenManager(Main_application  myApplication) {
    this.myApplication = myApplication;
    this.myApplication.registerActivityLifecycleCallbacks(this);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  /** Request an ad. */
  public void loadAd() {
    // Do not load an ad if an unused one is still valid.
    if (isAdAvailable()) {
      return;
    }

    // A failed load leaves appOpenAd as it was; the next foreground that finds no usable ad loads
    // again.
    loadCallback =
        new AppOpenAd.AppOpenAdLoadCallback() {
          @Override
          public void onAdLoaded(final AppOpenAd ad) {
            // Called when an app open ad has loaded.
            AppOpenManager.this.appOpenAd = ad;
            AppOpenManager.this.loadTime = (new Date()).getTime();
          }

          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Called when an app open ad has failed to load.
          }
        };
    AdRequest request = new AdRequest.Builder().build();
    AppOpenAd.load(myApplication, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
  }

  /** Check if ad exists and can be shown. */
  public boolean isAdAvailable() {
    // An ad counts as usable for 4 hours after loading, which is 14,400,000 ms.
    return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
  }

  private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
    long dateDifference = (new Date()).getTime() - this.loadTime;
    long numMilliSecondsPerHour = 3600000;
    return (dateDifference < (numMilliSecondsPerHour * numHours));
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override
  public void onActivityDestroyed(Activity activity) {
    currentActivity = null;
  }

  @Override
  public void onActivityPaused(Activity activity) {}

  @Override
  public void onActivityResumed(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

  @Override
  public void onActivityStarted(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityStopped(Activity activity) {}

  /** Activity that was most recently started or resumed. */
  public Activity currentActivity;

  /** Request callback. */
  public AppOpenAd.AppOpenAdLoadCallback loadCallback;

  /** The AppOpenAd instance. */
  public static AppOpenAd appOpenAd = null;

  /** LifecycleObserver method that shows the app open ad when the app moves to foreground. */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    // The first foreground only starts a load, so an ad can appear no earlier than a later
    // foreground.
    if (!isShowingAd && isAdAvailable()) {
      AppOpenCallback callback =  new AppOpenCallback(this);
      // currentActivity is the last started or resumed activity and is cleared when any activity
      // is destroyed.
      appOpenAd.show(currentActivity);
      appOpenAd.setFullScreenContentCallback(callback);
    } else {
      loadAd();
    }
  }
}
