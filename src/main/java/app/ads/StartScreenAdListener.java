/*
 * Ad listener that keeps the start_screen activity passed in. Neither load callback changes any
 * state; the failure path only reads the error message.
 */
package app.ads;

import com.jalmebex.secure.start_screen;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class StartScreenAdListener extends AdListener {
    public final start_screen activity;

    public StartScreenAdListener(start_screen startScreen) {
        this.activity = startScreen;
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        String msg = loadAdError.getMessage();
    }
}
