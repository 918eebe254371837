/*
 * Drives InterstitialManager's show rules with a fake ad that shows, closes at once and counts its
 * shows. Time passes only when a test moves the Robolectric main looper clock by hand, so each
 * wait is exact.
 */
package app.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Interstitials stop after 8 shows and wait 2.5 s after each one is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {
    Activity screen;
    FakeInterstitial ad = new FakeInterstitial();

    @Before
    public void noAdShownYet() {
        // The manager keeps its state in statics that outlive a test, so without this reset one
        // test's shows would count against the next.
        InterstitialManager.hasShown = false;
        InterstitialManager.showCount = 0;
        InterstitialManager.requestCount = 0;
        InterstitialManager.cooldownActive = false;
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void noMoreThanEightShows() {
        // Twelve tries, each with a fresh ad and 3 s idle, longer than the 2.5 s wait, so only the
        // cap of 8 can stop the last four.
        for (int i = 0; i < 12; i++) {
            loaded();
            InterstitialManager.showAd(screen);
            idle(3000);
        }
        assertEquals(8, ad.shows);
    }

    @Test
    public void nextShowWaitsTwoAndAHalfSecondsAfterTheLastClosed() {
        loaded();
        InterstitialManager.showAd(screen);
        assertEquals(1, ad.shows);
        idle(1000);
        loaded();
        InterstitialManager.showAd(screen);
        idle(1400);
        // 1000 + 1400 = 2400 ms since the first close, still inside the 2.5 s wait; 200 ms more
        // makes 2600 and lets the second show through.
        InterstitialManager.showAd(screen);
        assertEquals(1, ad.shows);
        idle(200);
        InterstitialManager.showAd(screen);
        assertEquals(2, ad.shows);
    }

    /**
     * An ad arrives as the load callback hands it over: current, with the app's show callback.
     */
    private void loaded() {
        InterstitialManager.interstitial = ad;
        ad.setFullScreenContentCallback(new AdShowCallback(screen));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Shows and is closed at once.
     */
    static class FakeInterstitial extends InterstitialAd {
        FullScreenContentCallback callback;
        int shows;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            shows++;
            callback.onAdShowedFullScreenContent();
            // Both callbacks fire inside show, so the wait starts at the moment of the show call.
            callback.onAdDismissedFullScreenContent();
        }
    }
}
