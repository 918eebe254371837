/*
 * Shows the splash screen and moves on to start_screen, either when the user taps the start image
 * or through a SplashLauncher posted 7000 ms after creation. Along the way it resets the
 * interstitial counter and records the screen height in its own static and in VpnStatus. It
 * creates a SplashOpenAds only while AdGate.launchHandled is still false. On pause the delayed
 * launcher is cancelled; on resume it is reposted with a shorter 2000 ms delay, and the static
 * resumePending flag remembers that a cancellation happened.
 */
package com.jalmebex.freevpnmaster.All_ui.All_activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.jalmebex.freevpnmaster.Main_application;
import com.jalmebex.freevpnmaster.R;
import com.jalmebex.freevpnmaster.SplashOpenAds;
import com.jalmebex.secure.start_screen;
import com.jalmebex.secure.app.base.BaseActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.mmkv.MMKV;

import app.vpn.core.AdGate;
import app.ui.listeners.SplashLauncher;
import app.util.VpnStatus;
import app.ads.InterstitialManager;

@SuppressWarnings("deprecation")
public final class SplashActivity extends BaseActivity {
    /**
     * Height in pixels of the default display, read in onCreate.
     */
    public static int screenHeight;
    public static boolean resumePending;
    public static boolean rateDialogOffered;
    public Handler delayHandler;
    public Runnable delayedRunnable;

    /**
     * Setting adShown first makes later SplashOpenAds.showAdIfAvailable calls return at once.
     */
    public static void finishToStart(SplashActivity activity) {
        SplashOpenAds.adShown = true;
	activity.startActivity(new Intent(activity, start_screen.class));
	activity.finish();
    }

    @Override
    public void onBackPressed() {
        this.getOnBackPressedDispatcher().onBackPressed();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.splash_acvtivity);
        // Reset each time the splash is created.
        InterstitialManager.showCount = 0;
        FirebaseAnalytics.getInstance(this).logEvent("vpn_splashact", new Bundle());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        DisplayMetrics displayMetrics2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics2);
        VpnStatus.screenHeight = displayMetrics2.heightPixels;
        ((ImageView) findViewById(R.id.startapp)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // finish() only schedules destruction, so the startActivity call below
                        // still works with this context.
                        SplashActivity.this.finish();
                        // auto_connect is added only when the stored setting is true; with no
                        // stored value it defaults to false and the extra is omitted.
                        boolean autoConnect = MMKV.mmkvWithID("vpn_settings").decodeBool("allow_auto_connect", false);
                                        Intent intent = new Intent(SplashActivity.this, start_screen.class);
                                        if (autoConnect) {
                                            intent.putExtra(
                                                    "auto_connect",
                                                    true);
                                        }
                        SplashActivity.this.startActivity(intent);
                    }
                });

        // Once the flag is set, later splash creations such as a rotation skip app-open ad setup.
        if (!AdGate.launchHandled) {
            AdGate.launchHandled = true;
            if (SplashOpenAds.appOpenAd == null) {
FirebaseAnalytics.getInstance(this).logEvent("vpn_splashact_appopencall", new Bundle());
                // The constructor registers the new object for activity and process lifecycle
                // callbacks, and those registrations keep it alive even though it is not stored
                // here.
                new SplashOpenAds(Main_application.instance);

            }
        }

        delayHandler = new Handler();
        delayedRunnable = new SplashLauncher(SplashActivity.this);
        // Full 7000 ms timeout before SplashLauncher runs.
        delayHandler.postDelayed(delayedRunnable, 7000);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // resumePending is static and outlives this activity instance, while the handler and
        // runnable belong to this instance.
        if (delayHandler != null && delayedRunnable != null) {
            resumePending = true;
            delayHandler.removeCallbacks(delayedRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set true in both onStart and onResume; nothing in this file sets it false.
        Main_application.splashActive = true;
        if (resumePending) {
            if (delayHandler != null && delayedRunnable != null) {
                // For example, after a pause 3000 ms in, the launcher runs 2000 ms after resume
                // instead of after the remaining 4000 ms.
                delayHandler.postDelayed(delayedRunnable, 2000);
                resumePending = false;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Main_application.splashActive = true;
    }

}
