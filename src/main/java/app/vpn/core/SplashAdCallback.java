package app.vpn.core;

import com.jalmebex.freevpnmaster.SplashOpenAds;

/**
 * Callback for the foreground app-open check; nothing waits on it, so continuing does nothing.
 */
public class SplashAdCallback implements SplashOpenAds.AdFinishedCallback {
    public final SplashOpenAds splashOpenAds;

    public SplashAdCallback(SplashOpenAds splashOpenAds) {
        this.splashOpenAds = splashOpenAds;
    }

    @Override
    public void onContinue() {
    }
}
