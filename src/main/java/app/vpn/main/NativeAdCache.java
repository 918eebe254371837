/*
 * Shared static map from ad id to a list of ads. HashMap is not synchronized, so use from several
 * threads needs outside locking.
 */
package app.vpn.main;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Native ads kept per ad id; the location screen drops the first one of its id when it closes.
 */
public final class NativeAdCache {
    public static final HashMap<String, ArrayList<UnifiedNativeAd>> nativeAds = new HashMap<>();
}
