/*
 * Attaches to a banner on the disconnect detail screen and overrides no AdListener callback, so
 * every load event gets the default handling.
 */
package app.ads2;

import com.jalmebex.secure.activity.DisconnectDetailActivity;
import com.google.android.gms.ads.AdListener;

/**
 * Banner listener for the disconnect detail screen; no load result triggers any action, so the
 * activity is not stored.
 */
public class DisconnectAdListener extends AdListener {
    public DisconnectAdListener(DisconnectDetailActivity activity) {
    }
}
