/*
 * Launches the splash through the package's launcher intent. With no ad it starts the start screen
 * when 7 s of looper time have passed, or at once on a startapp tap, and finishes either way. An
 * ad handed to AppOpenLoadCallback is shown by the splash only if its load time is less than 4 h
 * old, and the splash moves on only after the ad's dismiss callback. FakeAppOpenAd counts show
 * calls and keeps the content callback so the test can dismiss the ad itself.
 */
package com.jalmebex.freevpnmaster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.jalmebex.freevpnmaster.All_ui.All_activitys.SplashActivity;
import com.jalmebex.secure.start_screen;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.vpn.ServerManager;
import app.vpn.core.AppOpenLoadCallback;

/**
 * The launcher's splash leads to the start screen; an app-open ad loaded less than 4 h ago
 * is shown first.
 */
public class LaunchTest extends AppTest {

    /**
     * The SplashOpenAds fields are static and persist between tests in one process, so each test
     * begins with no ad loaded or shown.
     */
    @Before
    public void noAdYet() {
        SplashOpenAds.adShown = false;
        SplashOpenAds.appOpenAd = null;
    }

    @Test
    public void splashOpensStartScreenAfterSevenSeconds() {
        assertTrue(app instanceof Main_application);
        assertNotNull(ServerManager.instance);
        // The notification channel already exists before any screen is built, so the application
        // sets it up at start.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("COM.FASTVPN.TOOLS.HHTEC"));
        Activity splash = launch();
        // No activity has started after 6.9 s, and one has after another 0.2 s, which pins the
        // splash delay between 6.9 s and 7.1 s.
        idle(6900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertEquals(start_screen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tapOnStartappOpensStartScreenAtOnce() {
        Activity splash = launch();
        splash.findViewById(R.id.startapp).performClick();
        assertEquals(start_screen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void appOpenAdShowsOnlyWithinFourHoursOfItsLoad() {
        FakeAppOpenAd ad = new FakeAppOpenAd();
        new AppOpenLoadCallback().onAdLoaded(ad);
        // onAdLoaded stamps the load time. Moving it back by 4 h minus one minute makes the ad 3 h
        // 59 min old, still inside the window.
        SplashOpenAds.adLoadTimeMillis -= 4 * 3600 * 1000L - 60000;
        Activity splash = launch();
        idle(7100);
        assertEquals(1, ad.shows);
        // While the ad is showing, the splash does not move on; the dismiss callback below is what
        // starts the start screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ad.callback.onAdDismissedFullScreenContent();
        idle(100);
        assertEquals(start_screen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // loaded one minute more than 4 h ago: too old to show
        SplashOpenAds.adShown = false;
        new AppOpenLoadCallback().onAdLoaded(ad);
        // Loading again restamps the time. Taking off 4 h plus one minute makes the ad 4 h 1 min
        // old, past the window.
        SplashOpenAds.adLoadTimeMillis -= 4 * 3600 * 1000L + 60000;
        splash = launch();
        idle(7100);
        // The count stays at 1 because the stale ad is not shown, and the splash goes on to the
        // start screen by its timer.
        assertEquals(1, ad.shows);
        assertEquals(start_screen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms that the manifest's launcher activity is the splash, so every launch here
        // starts where the launcher would.
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * Subclasses the SDK's AppOpenAd so it can be passed to the load callback. show reports the ad
     * as shown at once, with no UI.
     */
    static class FakeAppOpenAd extends AppOpenAd {
        FullScreenContentCallback callback;
        int shows;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            shows++;
            // Relies on the content callback having been set before show; if it is null, this
            // throws NullPointerException.
            callback.onAdShowedFullScreenContent();
        }
    }
}
