/*
 * Checks the age of the last successful server refresh and, once thirty minutes or more have
 * passed, starts a sync that is not marked as manual; neither step waits for the sync to finish.
 */
package app.connect.task;

import android.content.Context;

import app.dalrato.PrefsHelper;

/**
 * Starts the server sync when the server list is older than the refresh interval.
 */
public class ServerCheckThread implements Runnable {
    // Minutes after which the server list is fetched again, as in ActivationThread.
    private static final int REFRESH_MINUTES = 30;
    public Context context;

    public ServerCheckThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        if (PrefsHelper.isIntervalElapsed(context, REFRESH_MINUTES)) {
            PrefsHelper.refreshStatus(context, false);
        }
    }
}
