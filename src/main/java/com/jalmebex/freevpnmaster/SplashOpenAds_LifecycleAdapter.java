/*
 * Forwards process lifecycle events to SplashOpenAds: on ON_START it calls onMoveToForeground,
 * checking with the MethodCallsLogger first when one is present so a call is not repeated;
 * any-event passes and other events do nothing.
 */
package com.jalmebex.freevpnmaster;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class SplashOpenAds_LifecycleAdapter implements GeneratedAdapter {
    public final SplashOpenAds mReceiver;

    public SplashOpenAds_LifecycleAdapter(SplashOpenAds receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                mReceiver.onMoveToForeground();
            }
            return;
        }
    }
}
