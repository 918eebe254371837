// Stand-in for com.onesignal.OneSignal: the push set-up calls, which do nothing here.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLogLevel) {
    }

    public static void initWithContext(Context context) {
    }

    public static void setAppId(String appId) {
    }

    public enum LOG_LEVEL {
        /**
         * OneSignal also has FATAL, ERROR, WARN, INFO and DEBUG between these two.
         */
        NONE, VERBOSE
    }
}
