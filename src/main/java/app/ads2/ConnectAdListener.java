/*
 * Attaches to a banner on the connect detail screen and overrides no AdListener callback, so every
 * load event gets the default handling.
 */
package app.ads2;

import com.jalmebex.secure.activity.ConnectDetailActivity;
import com.google.android.gms.ads.AdListener;

/**
 * Banner listener for the connect detail screen; no load result triggers any action, so the
 * activity is not stored.
 */
public class ConnectAdListener extends AdListener {
    public ConnectAdListener(ConnectDetailActivity activity) {
    }
}
