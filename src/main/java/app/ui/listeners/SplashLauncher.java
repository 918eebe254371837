/*
 * Runnable that, when run, either shows the splash activity's app-open ad or calls
 * SplashActivity.finishToStart at once.
 */
package app.ui.listeners;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.SplashActivity;
import com.jalmebex.freevpnmaster.SplashOpenAds;
import app.vpn.core.AdGate;

public class SplashLauncher implements Runnable {
    public final SplashActivity activity;

    public SplashLauncher(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override
    public void run() {
        // The ad is shown only when no load has been requested, an ad is available and
        // AdGate.allowed is false; each other path calls finishToStart straight away.
        if (SplashOpenAds.loadRequested) {
            SplashActivity.finishToStart(this.activity);
        } else if (!SplashOpenAds.isAdAvailable()) {
            SplashActivity.finishToStart(this.activity);
        } else if ("yes".matches("yes")) {
            if (!AdGate.allowed) {
                SplashOpenAds.showAdIfAvailable(this.activity, new SplashOpenAds.AdFinishedCallback() {
                    @Override
                    public void onContinue() {
                    }
                });
            } else {
                SplashActivity.finishToStart(this.activity);
            }
        } else {
            SplashActivity.finishToStart(this.activity);
        }
    }
}
