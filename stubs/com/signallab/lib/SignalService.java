// Stand-in for the native VPN library's VpnService (declared in the manifest): reports whether the stand-in tunnel of SignalHelper is up.
package com.signallab.lib;

import android.net.VpnService;

/**
 * This adds nothing to VpnService, and Android routes traffic through a VpnService only after its
 * Builder.establish.
 */
public class SignalService extends VpnService {
    public static boolean isConnected() {
        SignalHelper helper = SignalHelper.instance;
        return helper != null && helper.isUp();
    }
}
