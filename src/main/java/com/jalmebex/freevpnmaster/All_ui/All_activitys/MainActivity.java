/*
 * Hosts the main screen. On creation it broadcasts a close request to the splash screen and puts a
 * MainFragment in the home container. It then shows a non-cancelable ads dialog for 2000 ms, after
 * which an interstitial is requested, and it makes sure an AppOpenManager exists. A back press
 * first closes MainFragment's start drawer; otherwise it requests an interstitial and shows an
 * exit confirmation 1000 ms later. MainFragment.connectNotified is shared state: it is true while
 * this screen is paused or the exit dialog is up, and false on resume or after the user answers
 * No.
 */
package com.jalmebex.freevpnmaster.All_ui.All_activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalmebex.freevpnmaster.Main_application;
import com.jalmebex.freevpnmaster.R;
import com.jalmebex.secure.AppOpenManager;
import com.jalmebex.secure.app.base.BaseActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.ads.InterstitialManager;
import app.ads2.MainFragment;

public final class MainActivity extends BaseActivity {

    /**
     * Set in onCreate to the most recently created MainActivity; nothing in this class clears it.
     */
    public static Activity instance;

    /**
     * With no enabled callbacks registered, the dispatcher falls back to the framework's default
     * back handling rather than the override below, so the exit dialog is not shown again.
     */
    public static void closeApp(MainActivity mainActivity) {
        mainActivity.getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Non-cancelable dialog covering the first 2000 ms after onCreate; it is dismissed by the
     * delayed runnable and again in onDestroy.
     */
    public Dialog adsDialog;

    public static boolean mainShown = false;
    public FragmentTransaction fragmentTransaction;

    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        FirebaseAnalytics.getInstance(this).logEvent("vpn_mainact_onbackpres", new Bundle());
        // MainFragment.drawerLayout is static and must already be set by the fragment, or the next
        // line throws.
        DrawerLayout drawerLayout = MainFragment.drawerLayout;
        // An open start drawer is closed instead of leaving the screen.
        View drawerView = drawerLayout.findDrawerWithGravity(GravityCompat.START);
        // findDrawerWithGravity returns null when there is no start drawer, and that case counts
        // as closed.
        if (drawerView != null ? drawerLayout.isDrawerOpen(drawerView) : false) {
            MainFragment.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // The interstitial request and the dialog are not chained: the dialog is posted for
            // 1000 ms later whether or not an ad appeared.
            InterstitialManager.showAd(MainActivity.this);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage("Are you sure you want to exit?").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Yes leaves connectNotified true, since the screen is going
                                    // away.
                                    MainActivity.closeApp(MainActivity.this);
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // No clears the flag that was raised when the dialog appeared.
                                    MainFragment.connectNotified = false;
                                }
                            }).show();
                    // Set after show() returns, so the flag is true for as long as the dialog is
                    // visible.
                    MainFragment.connectNotified = true;
                }
            }, 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        instance = this;
        FirebaseAnalytics.getInstance(this).logEvent("vpn_mainact", new Bundle());
        // The extra fast_splash_close=true reaches any receiver registered for the
        // fast_splash_broadcast action.
        Intent closeSplashIntent = new Intent("fast_splash_broadcast");
        closeSplashIntent.putExtra("fast_splash_close", true);
        this.sendBroadcast(closeSplashIntent);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
			this.fragmentTransaction = fragmentManager.beginTransaction();
		// replace removes whatever sits in home_fragment, so a recreated activity gets a fresh
		// MainFragment tagged "HomeFragment" instead of keeping a restored one.
		this.fragmentTransaction.replace(R.id.home_fragment,new MainFragment(),"HomeFragment");
		this.fragmentTransaction.commit();
		getApplicationContext().getSharedPreferences("prefkey",Context.MODE_PRIVATE);
		this.adsDialog = new Dialog(this);
		this.adsDialog.setContentView(R.layout.ads_dialog_layout);
		// A transparent window background leaves only the layout's own content visible.
		this.adsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.adsDialog.setCancelable(false);
		this.adsDialog.show();

		// 2000 ms after creation the dialog is dismissed and an interstitial is requested.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				adsDialog.dismiss();
				InterstitialManager.showAd(MainActivity.this);
			}
		}, 2000);


        // Cleared on every creation of this screen, before the AppOpenManager check below.
        AppOpenManager.isShowingAd = false;
        // A new AppOpenManager is built only when no app-open ad is held and the application
        // object exists; the new object is not kept here.
        if (AppOpenManager.appOpenAd == null && Main_application.instance != null) {
            new AppOpenManager(Main_application.instance);
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            networkInfo.isConnected();
        }
        if (Main_application.instance != null && AppOpenManager.appOpenAd == null) {
            new AppOpenManager(Main_application.instance);
        }
    }

    @Override
    public void onDestroy() {
        // Leaving within the 2000 ms takes the dialog's window along; the delayed dismiss then
        // finds it already gone.
        adsDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // While the screen is paused, connectNotified stays true.
        MainFragment.connectNotified = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back in the foreground, the flag is cleared.
        MainFragment.connectNotified = false;
    }

}
