// Stand-in for com.google.android.gms.ads.AdRequest: an ad request; the stand-in ads never fill one.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
