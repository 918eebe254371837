/*
 * Keeps the static ad state shared with InterstitialManager and AppOpenManager in step with an
 * interstitial's full-screen lifecycle. When the ad shows, it is counted and the next one is
 * preloaded. Dismissal opens a cooldown that CooldownTimer closes, and a failed show drops the ad
 * so it can be reloaded.
 */
package app.ads;

import android.app.Activity;

import com.jalmebex.secure.AppOpenManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AdShowCallback extends FullScreenContentCallback {
    public final Activity activity;

    public AdShowCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        AppOpenManager.isShowingAd = false;
        InterstitialManager.cooldownActive = true;
        // The cooldown lasts 2500 ms, and shouldShowAd refuses every show until onFinish clears
        // the flag.
        new CooldownTimer(2500, 1000).start();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        String msg = "ad failed to show." + adError;
        // Drops the failed ad; needsLoad lets showAd request a new one when the network is up.
        InterstitialManager.interstitial = null;
        InterstitialManager.needsLoad = true;
    }


    @Override
    public void onAdShowedFullScreenContent() {
        AppOpenManager.isShowingAd = true;
        InterstitialManager.hasShown = true;
        InterstitialManager.showCount++;
        InterstitialManager.loadAd(activity);
    }
}
