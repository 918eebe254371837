/*
 * Holds a shared AdController reference and the placement and format enums; the constructor keeps
 * nothing, so an instance carries no state of its own.
 */
package app.ads;

import android.content.Context;

/**
 * Shared ad controller, created once by the location screen; its enums name the placement and
 * format that StateRegistry reports.
 */
public final class AdController {
    /**
     * Lock object for the creation of instance.
     */
    public static final Companion Companion = new Companion();
    /**
     * Volatile, so a reference published on one thread is seen by readers on other threads without
     * a lock.
     */
    public static volatile AdController instance;

    public static final class Companion {
    }

    public enum AdPlacement {
        SPLASHAD,
        LOCALAD
    }

    public enum AdFormat {
        NATIVEAD,
        INTERSTITIALAD
    }

    /**
     * No caller asks the controller to load anything, so it keeps no context. marker is unused
     * (callers pass null).
     */
    public AdController(Context context, Object marker) {
    }
}
