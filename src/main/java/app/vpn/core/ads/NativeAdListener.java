/*
 * Runs when the main screen's native ad arrives and reveals the view's adLayout.
 */
package app.vpn.core.ads;

import android.view.View;

import com.jalmebex.secure.view.VpnStatusView;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Receives the main screen's native ad and shows its container.
 */
public class NativeAdListener implements NativeAd.OnNativeAdLoadedListener {
    public final VpnStatusView view;

    public NativeAdListener(VpnStatusView view) {
        this.view = view;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        // The NativeAd is neither stored nor destroyed here, and there is no detached check like
        // the server list's listener has.
        view.adLayout.setVisibility(View.VISIBLE);
    }
}
