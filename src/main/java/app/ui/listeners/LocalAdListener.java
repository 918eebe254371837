/*
 * Ad listener holding one local_langage activity in a final field; a successful load triggers
 * nothing here, and a failed load reads only the error's message.
 */
package app.ui.listeners;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.local_langage;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class LocalAdListener extends AdListener {
    public final local_langage activity;

    @Override
    public void onAdLoaded() {
    }

    public LocalAdListener(local_langage activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        String message = loadAdError.getMessage();
    }
}
