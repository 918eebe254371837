// Stand-in for com.google.android.gms.ads.AdListener: load callbacks of a banner or an AdLoader.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
