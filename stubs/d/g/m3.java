// Stand-in for com.onesignal.OneSignal (obfuscated d.g.m3): the push set-up calls, which do nothing here.
package d.g;

import android.content.Context;

public class m3 {
    /** setLogLevel(logLevel, visualLogLevel) */
    public static void R(u logLevel, u visualLogLevel) {
    }

    /** initWithContext */
    public static void A(Context context) {
    }

    /** setAppId */
    public static void P(String appId) {
    }

    /** LOG_LEVEL */
    public enum u {
        NONE, VERBOSE
    }
}
