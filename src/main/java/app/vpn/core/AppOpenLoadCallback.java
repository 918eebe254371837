/*
 * Passed to the app-open ad load made for SplashOpenAds, and writes the outcome straight into that
 * class's static fields.
 */
package app.vpn.core;

import com.jalmebex.freevpnmaster.SplashOpenAds;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Load result of SplashOpenAds' app-open ad: stores the ad and its load time (read by
 * isAdAvailable) and ends the loading state either way.
 */
public class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    @Override
    public void onAdLoaded(AppOpenAd ad) {
        SplashOpenAds.appOpenAd = ad;
        // new Date().getTime() is the same clock as System.currentTimeMillis(), and it records
        // when this ad arrived.
        SplashOpenAds.adLoadTimeMillis = new Date().getTime();
        SplashOpenAds.isLoading = false;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // On failure the previously stored appOpenAd is left as it was; only the loading flag
        // clears.
        SplashOpenAds.isLoading = false;
    }
}
