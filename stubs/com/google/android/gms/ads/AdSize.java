// Stand-in for com.google.android.gms.ads.AdSize: the banner sizes the app asks for.
package com.google.android.gms.ads;

public class AdSize {
    /** 320 x 50 dp */
    public static final AdSize BANNER = new AdSize();
    /** 300 x 250 dp */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    /**
     * This carries no width or height, unlike the SDK's sizes.
     */
    private AdSize() {
    }
}
