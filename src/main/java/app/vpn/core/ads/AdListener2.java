/*
 * Inherits every AdListener callback unchanged; the VpnStatusView argument is accepted and
 * discarded.
 */
package app.vpn.core.ads;

import com.jalmebex.secure.view.VpnStatusView;
import com.google.android.gms.ads.AdListener;

/**
 * Load callbacks for the main screen's native ad; no result triggers any action, so the view is
 * not stored (as in app.ui.server.NativeAdListener).
 */
public class AdListener2 extends AdListener {
    public AdListener2(VpnStatusView view) {
    }
}
