/*
 * Shows the device's public network location. On create it wires the layout and makes sure the
 * shared ad controller and location loader exist. It then starts a lookup whose callback fills the
 * IP, flag, city, country, region and coordinate fields and points an embedded web view at a map
 * centred on those coordinates. The lookup runs as a LocalInfoTask on the shared TaskExecutor, so
 * loadLocalInfo can be repeated through onRefreshClick. An ad-state listener is registered with
 * StateRegistry on create and removed on destroy, where one cached native ad is also discarded.
 */
package com.jalmebex.freevpnmaster.All_ui.All_activitys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmebex.freevpnmaster.R;
import com.jalmebex.freevpnmaster.dao.Local_data;
import com.jalmebex.secure.app.base.BaseActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.mmkv.MMKV;

import app.vpn.main.NativeAdCache;
import app.ads.AdController;
import app.vpn.main.manager.LocalInfoLoader;
import app.vpn.main.manager.LocalInfoTask;
import app.ads.InterstitialManager;
import app.ads2.MainFragment;
import app.ui.callback.LoadListener;
import app.ui.callback.LoadResult;
import app.ui.listeners.ClearClickListener;
import app.ui.listeners.LocalAdListener;
import app.ui.listeners.LocalFirstClickListener;
import app.ui.listeners.LocalSecondClickListener;
import app.ui.listeners.LocalSecondTouchListener;
import app.ui.listeners.LocalThirdClickListener;
import app.ui.listeners.LocalTouchListener;
import app.ui.transform.RoundedCornerTransform;
import app.util.TaskExecutor;
import app.vpn.state.StateRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class local_langage extends BaseActivity {
    public ImageView refreshButton;
    public TextView ipText, cityText, countryText, regionText, latitudeText, longitudeText;
    public ImageView flagImage;
    public LinearLayout backLayout;
    public WebView mapWebView;

    public LocalInfoLoader localInfoLoader;
    /**
     * Receives ad load results through StateRegistry. It is registered in onCreate and
     * unregistered in onDestroy, so it is only attached between those two calls.
     */
    public LoadListener adStateListener = new LoadListener() {
        @Override
        public void onLoadResult(LoadListener.LoadState state, AdController.AdPlacement placement, AdController.AdFormat format) {
            if (state == LoadListener.LoadState.LOADED) {
                if (placement == AdController.AdPlacement.LOCALAD) {

                }
            }
        }
    };
    /**
     * The %s is replaced in loadLocalInfo by "latitude,longitude". For example, latitude 48.85 and
     * longitude 2.35 give center=48.85,2.35 at zoom 12.
     */
    public String mapUrlFormat = "https://www.google.com/maps/@?api=1&map_action=map&center=%s&zoom=12";

    /**
     * Takes a View so it can serve as a click handler. It reruns the lookup, and the callback
     * rewrites every field when the new result arrives.
     */
    public void onRefreshClick(View v) {
        loadLocalInfo();
    }

    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this method does not finish the activity itself. It resets
        // connectNotified, which onCreate sets to true, and shows an interstitial.
        ExitHandler.prepareExit();
        MainFragment.connectNotified = false;
        InterstitialManager.showAd(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_acts);
        StateRegistry.addListener(adStateListener);

        // Create the shared ad controller on first use
        AdController.Companion companion = AdController.Companion;
        if (AdController.instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating a controller.
            synchronized (companion) {
                if (AdController.instance == null) {
                    AdController.instance = new AdController(this, null);
                }
            }
        }

        // Uses the same double-checked creation for the location loader. The static field is read
        // into a local so the field assigned below holds exactly the instance seen or created
        // here.
        LocalInfoLoader.InstanceLock instanceLock = LocalInfoLoader.instanceLock;
        LocalInfoLoader localInfoLoader = LocalInfoLoader.instance;
        if (localInfoLoader == null) {
            synchronized (instanceLock) {
                localInfoLoader = LocalInfoLoader.instance;
                if (localInfoLoader == null) {
                    localInfoLoader = new LocalInfoLoader(this, null);
                    LocalInfoLoader.instance = localInfoLoader;
                }
            }
        }
        this.localInfoLoader = localInfoLoader;

        backLayout = findViewById(R.id.ll_back);
        refreshButton = findViewById(R.id.refresh_act);
        ipText = findViewById(R.id.ip_address);
        flagImage = findViewById(R.id.flag_image);
        cityText = findViewById(R.id.city_txt);
        countryText = findViewById(R.id.tv_country);
        regionText = findViewById(R.id.tv_region);
        latitudeText = findViewById(R.id.tv_latitude);
        longitudeText = findViewById(R.id.tv_longitude);
        LinearLayout mapLayout = findViewById(R.id.map_lin);

        // The web view is built in code and added to map_lin with MATCH_PARENT, so it fills that
        // container. JavaScript is enabled for the map page it loads.
        mapWebView = new WebView(this);
        mapWebView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings webSettings = mapWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        mapLayout.addView(mapWebView);
        mapLayout.setOnClickListener(ClearClickListener.instance);
        mapLayout.setOnTouchListener(LocalTouchListener.instance);
        mapWebView.setOnClickListener(LocalThirdClickListener.instance);
        mapWebView.setOnTouchListener(LocalSecondTouchListener.instance);

        refreshButton.setOnClickListener(new LocalFirstClickListener(this));
        backLayout.setOnClickListener(new LocalSecondClickListener(this));

        // The first lookup starts only after every text view, flagImage and mapWebView are
        // assigned, because the callback writes to all of them.
        loadLocalInfo();

        // Stores ad_can_show in the vpn_settings store and sets connectNotified, which
        // onBackPressed sets back to false.
        MMKV.mmkvWithID("vpn_settings").encode("ad_can_show", true);
        MainFragment.connectNotified = true;
        FirebaseAnalytics.getInstance(this).logEvent("vpn_locationact", new Bundle());

        InterstitialManager.showAd(this);

        // A medium-rectangle banner is created in code and added to ll_banner. Its size is set
        // before loadAd, because the ads SDK needs the size before a request is made.
        LinearLayout bannerLayout = findViewById(R.id.ll_banner);
        AdView adView = new AdView(this);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        bannerLayout.addView(adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.loadAd(request);

        adView.setAdListener(new LocalAdListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate.
        StateRegistry.removeListener(adStateListener);
        // Drop the first cached native ad for the configured ad id
        HashMap<String, ArrayList<UnifiedNativeAd>> nativeAds = NativeAdCache.nativeAds;
        // The key comes from the ad_config_local store. If there is no list for that id, or the
        // list is empty, nothing changes.
        String adId = MMKV.mmkvWithID("ad_config_local").decodeString("ad_id");
        ArrayList<UnifiedNativeAd> ads = nativeAds.get(adId);
        if (nativeAds.size() != 0 && ads != null && ads.size() != 0) {
            // Removes the entry at index 0. If that leaves the list empty, the id's map entry is
            // dropped too, so no empty list stays under that id.
            ads.remove(0);
            if (ads.isEmpty()) {
                nativeAds.remove(adId);
            }
        }
    }

    /**
     * Builds a callback that writes the result into the views, then queues a LocalInfoTask holding
     * the loader and that callback. It returns at once, and the views change only when the task
     * delivers a result.
     */
    public final void loadLocalInfo() {
        LocalInfoLoader loader = localInfoLoader;
        LoadResult loadResult = new LoadResult() {
            @Override
            public void onResult(Local_data local_data) {
                // IP and flag become INVISIBLE when their value is missing, which keeps their
                // space in the layout. The remaining fields are set even when their value is null.
                if (local_data.getLocalInfoFromMain().getIp() != null) {
                    ipText.setText(local_data.getLocalInfoFromMain().getIp());
                    ipText.setVisibility(View.VISIBLE);
                } else {
                    ipText.setVisibility(View.INVISIBLE);
                }
                if (local_data.getLocalInfoFromMain().getCountry_code() != null) {
                    // The country code is lower-cased before use as the flag key, so "US" becomes
                    // "us".
                    loadFlagImage(flagImage, local_data.getLocalInfoFromMain().getCountry_code().toLowerCase());
                    flagImage.setVisibility(View.VISIBLE);
                } else {
                    flagImage.setVisibility(View.INVISIBLE);
                }
                cityText.setText(local_data.getLocalInfoFromMain().getCity());
                countryText.setText(local_data.getLocalInfoFromMain().getCountry());
                regionText.setText(local_data.getLocalInfoFromMain().getRegion());
                latitudeText.setText(local_data.getLocalInfoFromMain().getLatitude());
                longitudeText.setText(local_data.getLocalInfoFromMain().getLongitude());

                if (mapWebView != null) {
                    // Latitude and longitude are joined with a comma to fill the single %s in
                    // mapUrlFormat.
                    mapWebView.loadUrl(String.format(mapUrlFormat,
                            local_data.getLocalInfoFromMain().getLatitude() + "," +
                                    local_data.getLocalInfoFromMain().getLongitude()));
                }
            }
        };
        // Run the lookup on the shared executor
        Context context = loader.context;
        // The executor is created from the loader's context on first use, before the task is
        // submitted to TaskExecutor.executor.
        if (TaskExecutor.instance == null) {
            TaskExecutor.instance = new TaskExecutor(context);
        }
        LocalInfoTask task = new LocalInfoTask(loader, loadResult);
        TaskExecutor.executor.execute(task);
    }

    // Values containing "http" are loaded remotely, anything else from the bundled flag assets
    private void loadFlagImage(ImageView flagIcon, String flagUrlOrCode) {
        String temp = flagUrlOrCode;

        if (flagUrlOrCode == null) return;

        // The view's tag remembers the last value shown. Passing the same value again skips the
        // reload, so two refreshes with "us" load the flag only once.
        if (flagIcon.getTag() == null || !temp.equals(flagIcon.getTag())) {
            flagIcon.setTag(temp);

            if (temp.contains("http")) {
                Glide.with(this)
                        .load(flagUrlOrCode)
                        .error(R.drawable.ic_logo_app)
                        .transform(new RoundedCornerTransform(this, 8, 0,
                                1, getResources().getColor(R.color.gnt_gray), 15))
                        .into(flagIcon);
            } else {
                String lowercaseTemp = temp.toLowerCase();
                Bitmap bitmap = null;
                try (InputStream in = getAssets().open("flags/" + lowercaseTemp + "@3x.png")) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    Glide.with(this)
                            .load(bitmap)
                            .error(R.drawable.ic_logo_app)
                            .transform(new RoundedCornerTransform(this, 8, 0,
                                    1, getResources().getColor(R.color.gnt_gray), 15))
                            .into(flagIcon);
                }
            }
        }
    }

    /**
     * Returns true without consulting any state; isConnected below does the same.
     */
    public static boolean isEnabled() {
        return true;
    }

    public static void clearState() {
    }

    public static void resetState() {
    }

    public static boolean isConnected() {
        return true;
    }
}
