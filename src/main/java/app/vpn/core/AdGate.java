/*
 * Plain static booleans, all false at process start, that keep their values until the process
 * ends. This class never resets them, and they carry no synchronization of their own.
 */
package app.vpn.core;

/**
 * Process-wide ad flags shared by the splash, start screen and interstitial code.
 */
public class AdGate {
    /**
     * When true the splash goes straight on instead of showing an app-open ad.
     */
    public static boolean allowed = false;
    /**
     * Set by InterstitialManager.loadAd.
     */
    public static boolean requested = false;
    /**
     * Set when the splash's app-open ad shows.
     */
    public static boolean adWasShown = false;
    /**
     * Set once the splash has created SplashOpenAds in this process.
     */
    public static boolean launchHandled = false;
    /**
     * While false, the start screen requests an interstitial.
     */
    public static boolean interstitialLoaded = false;
    public static boolean interstitialShown = false;
}
