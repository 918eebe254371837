/*
 * Runs the start screen: logs an analytics event, shows a medium-rectangle banner, and loads an
 * interstitial when none is loaded yet. Tapping the start image closes this screen and opens
 * MainActivity, adding the auto_connect extra when the stored setting is on. Back asks for
 * confirmation before leaving.
 */
package com.jalmebex.secure;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.jalmebex.freevpnmaster.All_ui.All_activitys.MainActivity;
import com.jalmebex.freevpnmaster.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.mmkv.MMKV;

import app.vpn.core.AdGate;
import app.ads.InterstitialManager;
import app.ads.StartScreenAdListener;

public class start_screen extends AppCompatActivity {


    @Override
    public void onBackPressed() {

        // Not cancelable, so only a button closes it; "No" has no listener and just dismisses the
        // dialog.
        new AlertDialog.Builder(this)
                .setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onExitConfirmed();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    private void onExitConfirmed() {
        // Calls the superclass directly, bypassing this class's override, so the dialog is not
        // shown again.
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_screen);
        FirebaseAnalytics.getInstance(this).logEvent("vpn_startact", new Bundle());
        final ImageView button = findViewById(R.id.startapp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only asks for the activity to close, so the lines below still run. The
                // start screen is left off the back stack and Back from MainActivity does not
                // return here.
                finish();

                MMKV sharedPrefs = MMKV.mmkvWithID("vpn_settings");
                // Read from the MMKV store "vpn_settings"; an absent key counts as false.
                boolean isAutoConnect = sharedPrefs.decodeBool("allow_auto_connect", false);

                Intent main = new Intent(start_screen.this, MainActivity.class);
                // The extra is only added when true, so the receiver sees it as absent otherwise.
                if (isAutoConnect) {
                    main.putExtra("auto_connect", true);
                }
                startActivity(main);
            }
        });


        FrameLayout lytTempBig = (FrameLayout) findViewById(R.id.lytTempBig);

        lytTempBig.setVisibility(View.GONE);

        LinearLayout adContainerView = findViewById(R.id.ll_banner);
// Create a new ad view.
        AdView adView = new AdView(this);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

// Add the new ad view to its container.
        adContainerView.addView(adView);
// Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        // The unit id and size are set before loadAd, which needs both.
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.loadAd(adRequest);
        adView.setAdListener(new StartScreenAdListener(this));

        // An interstitial is requested only when AdGate reports none loaded yet.
        if (!AdGate.interstitialLoaded) {
            InterstitialManager.loadAd(this);
        } else {
            if ((!AdGate.interstitialShown)) {
                if ("no".matches("yes")) {
                    InterstitialManager.showAd(this);
                }
            }
        }

    }


}
