/*
 * Clears the refresh indicator of the server screen's refreshLayout; since it touches a view, it
 * has to run on the UI thread.
 */
package app.ads2;

import com.jalmebex.secure.activity.ServerActivity;

/**
 * Stops the server screen's refresh spinner after a refresh ends or cannot start.
 */
public class ServerRefreshRunnable implements Runnable {
    public final ServerActivity activity;

    public ServerRefreshRunnable(ServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshLayout.setRefreshing(false);
    }
}
