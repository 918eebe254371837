/*
 * Google Mobile Ads listener for the server list's native ad; it passes load success and failure
 * to the base AdListener and reads the shared ad tag on failure.
 */
package app.ui.server;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class NativeAdListener extends AdListener {
    public NativeAdListener(BaseServerListFragment baseServerListFragment) {

    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        super.onAdFailedToLoad(error);
        String tag = BaseServerListFragment.adTag;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
    }
}
