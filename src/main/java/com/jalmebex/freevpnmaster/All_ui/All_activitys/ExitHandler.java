package com.jalmebex.freevpnmaster.All_ui.All_activitys;

/**
 * Called by local_langage before its back-press interstitial.
 */
public final class ExitHandler {
    /**
     * Static and without arguments, so it has no screen or state to act on: it does nothing.
     */
    public static void prepareExit() {
    }
}
