/*
 * Shows a summary screen once the VPN has disconnected. The header is filled the same way as on
 * the connect screen, with the connection time added from the con_time extra. During creation it
 * logs an analytics event and builds a non-cancelable dialog into adDialog. It then makes one
 * random choice: offer the rate dialog or request an interstitial. A medium-rectangle banner is
 * loaded into ll_banner. Back, from the system or from the toolbar, goes through onBackPressed,
 * which requests one more interstitial.
 */
package com.jalmebex.secure.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import c.y.AppUtils;
import com.jalmebex.freevpnmaster.All_ui.All_activitys.SplashActivity;
import com.jalmebex.freevpnmaster.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.ads.InterstitialManager;
import app.ads2.DisconnectAdListener;
import app.ads2.MainFragment;
import app.rate.RateAppDialog;
import app.dalrato.StatStore;

import java.util.Locale;
import java.util.Random;

public class DisconnectDetailActivity extends AppCompatActivity {
    public TextView downloadText;
    public TextView uploadText;
    public TextView ipAddressText;
    public TextView countryName;
    public TextView disconnectTimeText;
    public Toolbar toolbar;
    public ImageView disconnectIcon;
    public Dialog adDialog;
    public LinearLayout dataUsageLayout;

    @Override
    public void onBackPressed() {

        getOnBackPressedDispatcher().onBackPressed();
        InterstitialManager.showAd(DisconnectDetailActivity.this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disconnect_detail);
        Bundle bundle = new Bundle();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The event is logged with an empty bundle, so it carries no parameters.
        mFirebaseAnalytics.logEvent("vpn_disconectedact", bundle);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }

        adDialog = new Dialog(DisconnectDetailActivity.this);
        adDialog.setContentView(R.layout.ads_dialog_layout);
        adDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Being non-cancelable, the dialog ignores back presses and outside taps and can only be
        // dismissed from code.
        adDialog.setCancelable(false);
        Random random = new Random();
        // nextInt(2) returns 0 or 1 with equal odds, so about half of the openings take the rate
        // path.
        int choice = random.nextInt(2);
        // Randomly either offer the rate dialog once or show an interstitial
        if (choice == 1) {
            // The rate dialog needs two things: the "firsttime" preference must not be 1 (an
            // absent key reads as 0), and the static flag must not yet be set. For example, with
            // choice 1 and firsttime 0, the first opening in a process shows the rate dialog. A
            // second opening finds the flag set and requests an interstitial instead. Each
            // creation therefore ends in exactly one of the two.
            if (PreferenceManager.getDefaultSharedPreferences(this).getInt("firsttime", 0) != 1) {
                if (!SplashActivity.rateDialogOffered) {
                    // The flag is set before show, so the offer is made at most once while the
                    // process lives; the static value starts over in a new process.
                    SplashActivity.rateDialogOffered = true;
                    new RateAppDialog(this).show();
                } else {
                    InterstitialManager.showAd(DisconnectDetailActivity.this);

                }
            } else {
                InterstitialManager.showAd(DisconnectDetailActivity.this);

            }
        } else {
            InterstitialManager.showAd(DisconnectDetailActivity.this);

        }

        Intent i = getIntent();
        String countryname = i.getStringExtra("countryname");
        String ipaddress = i.getStringExtra("ipaddress");
        // The connection time is shown exactly as sent, and a missing extra leaves the view empty.
        String con_time = i.getStringExtra("con_time");
        // A missing id defaults to 0, and setImageResource(0) shows no image.
        int drawable = i.getIntExtra("drawable", 0);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        dataUsageLayout = (LinearLayout) findViewById(R.id.data_dow_upload);
        downloadText = (TextView) findViewById(R.id.dataDL);
        uploadText = (TextView) findViewById(R.id.dataUL);
        disconnectIcon = (ImageView) findViewById(R.id.dis_con_image);
        countryName = (TextView) findViewById(R.id.dis_con_name);
        ipAddressText = (TextView) findViewById(R.id.dis_con_ip);
        disconnectTimeText = (TextView) findViewById(R.id.disconnecttime);

        // The traffic row is hidden when the net-speed notification setting is off.
        if (!StatStore.isNetSpeedNotificationEnabled(this)) {

            dataUsageLayout.setVisibility(View.GONE);
        }
        if (countryname != null) {
            // getDisplayCountry turns the code into its display name in the current locale; for
            // example, "JP" becomes "Japan" on an English device.
            Locale locale = new Locale("", countryname);
            String name = locale.getDisplayCountry();
            countryName.setText(name);
        }

        ipAddressText.setText(ipaddress);
        disconnectTimeText.setText(con_time);
        disconnectIcon.setImageResource(drawable);

        // The byte counters are read once here; the texts do not refresh later.
        downloadText.setText(getString(R.string.label_down) + AppUtils.formatSize(this, MainFragment.downloadedBytes, true));
        uploadText.setText(getString(R.string.label_up) + AppUtils.formatSize(this, MainFragment.uploadedBytes, true));


        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.ll_banner);
        // Create a new ad view.
        final AdView adView = new AdView(this);
        adView.setAdUnitId("/0000000000/banner_ad_unit_placeholder");
        adContainer.addView(adView);

        // Initiate a generic request to load it with an ad.
        final AdRequest adRequest = new AdRequest.Builder().build();
        // MEDIUM_RECTANGLE is the 300x250 dp format, and it must be set before loadAd is called.
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.loadAd(adRequest);
        adView.setAdListener(new DisconnectAdListener(DisconnectDetailActivity.this));
    }
}
