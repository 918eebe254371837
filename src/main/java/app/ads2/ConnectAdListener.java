package app.ads2;

import com.jalmebex.secure.activity.ConnectDetailActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Banner listener for the connect detail screen; neither result triggers any action.
 */
public class ConnectAdListener extends AdListener {
    public final ConnectDetailActivity activity;

    public ConnectAdListener(ConnectDetailActivity activity) {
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
