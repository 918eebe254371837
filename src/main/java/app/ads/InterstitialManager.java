/*
 * Holds all interstitial state in static fields and decides when to load or show an ad. showAd
 * shows the first loaded ad at once. Once hasShown is set, each call adds a request, and
 * shouldShowAd gates the show by cooldown and an eight-show cap. loadAd's callback stores the ad
 * and attaches AdShowCallback, which updates these same fields.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.vpn.core.AdGate;

public class InterstitialManager {
    public static boolean cooldownActive=false;
    public static InterstitialAd interstitial;
    public static boolean hasShown=false;
    public static int showCount = 0;
    public static int requestCount = 0;
    /**
     * Set after a failed load or a failed show; showAd reloads only while this is true and a
     * network is connected.
     */
    public static boolean needsLoad = false;

    /**
     * Consumes pending requests: when a show is allowed it resets requestCount to 0 and returns
     * true. A call during cooldown returns false and leaves the count in place, so repeated calls
     * make it grow until the cooldown ends.
     */
    public static boolean shouldShowAd() {
        if(cooldownActive || requestCount <=0 || showCount==8) {
            return false;
        }else{
            requestCount = 0;
            return true;
        }

    }
    public  static void loadAd(Activity activity) {
        AdGate.requested = true;
        // Once eight ads have shown, no more are requested, although AdGate.requested has already
        // been set above.
        if (showCount==8)
        {
            return;
        }
       InterstitialAd.load(activity, "INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        String msg = adError.getMessage();
                        interstitial = null;
                        needsLoad=true;
                    }
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        needsLoad=false;
                        interstitial = interstitialAd;
                        interstitial.setFullScreenContentCallback(new AdShowCallback(activity));
                    }
                });

    }
    public static void showAd(Activity activity){

        if(!hasShown) {
            if(interstitial!=null){
                interstitial.show(activity);

            }else{
                if(isNetworkAvailable(activity)&& needsLoad) {
                    loadAd(activity);
                }
            }

        }else{

            requestCount++;

            if(interstitial!=null){
                if(shouldShowAd()) {

                    interstitial.show(activity);
                }

            }else{

                // Called for its side effect: with no ad loaded, it still clears the pending
                // request count whenever a show would have been allowed.
                shouldShowAd();
                if(isNetworkAvailable(activity)&& needsLoad) {
                    loadAd(activity);


                }


            }

        }
    }
    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
