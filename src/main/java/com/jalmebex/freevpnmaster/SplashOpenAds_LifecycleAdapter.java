package com.jalmebex.freevpnmaster;

import c.p.e_2;
import c.p.f_2;
import c.p.j_2;
import c.p.n;

/**
 * Forwards ON_START to onMoveToForeground and ignores any-event dispatch. When a logger is given,
 * the call runs only if the logger accepts the name with 1.
 */
public class SplashOpenAds_LifecycleAdapter implements e_2 {
    public final SplashOpenAds mReceiver;

    public SplashOpenAds_LifecycleAdapter(SplashOpenAds receiver) {
        mReceiver = receiver;
    }

    @Override
    public void a(j_2 owner, f_2.a event, boolean onAny, n logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == f_2.a.ON_START) {
            if (!hasLogger || logger.a("onMoveToForeground", 1)) {
                mReceiver.onMoveToForeground();
            }
            return;
        }
    }
}
