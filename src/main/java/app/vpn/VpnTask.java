/*
 * Passed to ServerManager.runTask; only a successful stop does anything, by setting DISCONNECT.
 */
package app.vpn;

import app.vpn.util.AsyncTask;

/**
 * Completion callback of a user-confirmed disconnect. DISCONNECT was announced while the tunnel
 * was still up; once it is down it is announced again, so the screens drop the connected look.
 */
public class VpnTask extends AsyncTask.ResultCallback {
    public final ServerManager manager;

    public VpnTask(ServerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Object result) {
        // onFailure and onComplete keep the empty base behaviour, so a failed stop leaves the
        // state unchanged.
        manager.setState(ConnectionState.DISCONNECT);
    }
}
