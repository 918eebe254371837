/*
 * Shows a summary screen once the VPN has connected. The launching intent carries the country
 * code, the IP address and an image resource id, which fill the header views. The download and
 * upload totals come from static byte counters in MainFragment and are read once, when the screen
 * is created. Creation also logs an analytics event, asks InterstitialManager for an interstitial,
 * and loads a banner into the ll_banner container. Back, from the system or from the toolbar
 * arrow, goes through onBackPressed, which asks for another interstitial.
 */
package com.jalmebex.secure.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import c.y.AppUtils;
import com.jalmebex.freevpnmaster.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.ads.InterstitialManager;
import app.ads2.ConnectAdListener;
import app.ads2.MainFragment;
import app.dalrato.StatStore;

import java.util.Locale;

public class ConnectDetailActivity extends AppCompatActivity {
    public TextView downloadText;

    public TextView uploadText;
    public TextView ipAddressText;
    public TextView countryName;
    public TextView disconnectTimeText;


    public Toolbar toolbar;


    public ImageView disconnectIcon;


    public LinearLayout dataUsageLayout;

    @Override
    public void onBackPressed() {

        // The dispatcher's default back handling runs first, and the interstitial request follows
        // with this activity as its host.
        getOnBackPressedDispatcher().onBackPressed();
        InterstitialManager.showAd(ConnectDetailActivity.this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_detail);
        // The light status bar flag needs API 23, so older devices keep the theme's bar colour and
        // are never given a white bar that still carries light icons.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        Toast.makeText(this, "Vpn Connect successfully", Toast.LENGTH_SHORT).show();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mFirebaseAnalytics.logEvent("vpn_connected_act", new Bundle());
        Intent i = getIntent();
        String countryname = i.getStringExtra("countryname");
        String ipaddress = i.getStringExtra("ipaddress");
        // A missing extra gives 0, and setImageResource(0) leaves the image view with no drawable.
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

        // The traffic row is hidden when the net-speed notification setting is off, even though
        // its texts are still filled below.
        if (!StatStore.isNetSpeedNotificationEnabled(this)) {

            dataUsageLayout.setVisibility(View.GONE);
        }
        if (countryname != null) {
            // An empty language with the code as region makes getDisplayCountry return that
            // region's name in the default locale. For example, "DE" shows "Germany" on an English
            // device.
            Locale locale = new Locale("", countryname);
            String name = locale.getDisplayCountry();
            countryName.setText(name);
        }

        // A missing extra is null, and setText(null) shows empty text.
        ipAddressText.setText(ipaddress);

        disconnectIcon.setImageResource(drawable);

        // The counters are a snapshot taken at creation and do not update while the screen stays
        // open.
        downloadText.setText(getString(R.string.label_down) + AppUtils.formatSize(this, MainFragment.downloadedBytes, true));
        uploadText.setText(getString(R.string.label_up) + AppUtils.formatSize(this, MainFragment.uploadedBytes, true));


        InterstitialManager.showAd(ConnectDetailActivity.this);

    final LinearLayout adContainer = (LinearLayout) findViewById(R.id.ll_banner);
    // Create a new ad view.
    final AdView adView = new AdView(this);
    adView.setAdUnitId("/0000000000/banner_ad_unit_placeholder");
        adContainer.addView(adView);

    // Initiate a generic request to load it with an ad.
    final AdRequest adRequest = new AdRequest.Builder().build();
        // The ad size and unit id must both be set before loadAd, or AdView throws
        // IllegalStateException.
        adView.setAdSize(AdSize.BANNER);
        adView.loadAd(adRequest);
        adView.setAdListener(new ConnectAdListener(ConnectDetailActivity.this)
    );
}

    }
