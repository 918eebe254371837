package app.vpn;

import app.vpn.util.AsyncTask;

/**
 * Completion callback of a user-confirmed disconnect; the state and the screen are already
 * updated by the caller, so nothing is left to do here.
 */
public class VpnTask extends AsyncTask.ResultCallback {
    public final ServerManager manager;

    public VpnTask(ServerManager manager) {
        this.manager = manager;
    }
}
