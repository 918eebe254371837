package app.ads2;

import com.jalmebex.secure.activity.DisconnectDetailActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Banner listener for the disconnect detail screen; neither result triggers any action.
 */
public class DisconnectAdListener extends AdListener {
    public final DisconnectDetailActivity activity;

    public DisconnectAdListener(DisconnectDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        String message = loadAdError.getMessage();
    }
}
