// Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAd: the older native ad type, kept in the app's ad cache.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
