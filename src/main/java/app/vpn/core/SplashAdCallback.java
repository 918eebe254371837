/*
 * Satisfies SplashOpenAds.AdFinishedCallback with an empty onContinue, and discards the
 * SplashOpenAds it is given.
 */
package app.vpn.core;

import com.jalmebex.freevpnmaster.SplashOpenAds;

/**
 * Callback for the foreground app-open check; nothing waits on it, so continuing does nothing.
 */
public class SplashAdCallback implements SplashOpenAds.AdFinishedCallback {
    public SplashAdCallback(SplashOpenAds splashOpenAds) {
    }

    @Override
    public void onContinue() {
    }
}
