/*
 * Keeps AppOpenManager's static showing flag in step with an app-open ad. On dismissal it clears
 * the used ad before asking the manager instance to load a replacement.
 */
package app.ads;

import com.jalmebex.secure.AppOpenManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AppOpenCallback extends FullScreenContentCallback {
    public final AppOpenManager appOpenManager;

    public AppOpenCallback(AppOpenManager appOpenManager) {
        this.appOpenManager = appOpenManager;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        AppOpenManager.appOpenAd = null;
        AppOpenManager.isShowingAd = false;
        appOpenManager.loadAd();
    }


    @Override
    public void onAdShowedFullScreenContent() {
        AppOpenManager.isShowingAd = true;
    }

    /**
     * A failed show changes no state, so isShowingAd keeps whatever value it had.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
