// Stand-in for com.google.android.gms.ads.nativead.NativeAd: a loaded native ad (the stand-in never loads one).
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
