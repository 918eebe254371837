package app.vpn.core.ads;

import com.jalmebex.secure.view.VpnStatusView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Load callbacks for the main screen's native ad; mirrors app.ui.server.NativeAdListener.
 */
public class AdListener2 extends AdListener {
    public final VpnStatusView view;

    public AdListener2(VpnStatusView view) {
        this.view = view;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError errorCode) {
        super.onAdFailedToLoad(errorCode);
        String tag = VpnStatusView.nativeLogTag;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
    }
}
