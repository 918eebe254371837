/*
 * Implementers must supply every callback, since none has a default. ServerManager calls them per
 * listener in order, e.g. onStateChanged then onIdle for IDLE, and onDisconnecting then
 * onDisconnected on a drop.
 */
package app.vpn.listener;

import app.vpn.ConnectionState;
import app.vpn.core.server.model.ServerItem;

/**
 * Events ServerManager delivers on the main thread to every registered listener.
 */
public interface VpnEventListener {
    void onIdle();

    void onServerSelected(ServerItem item);

    void onConnected(ServerItem item);

    void onDisconnecting();

    void onDisconnected();

    void onRefresh();

    /**
     * fastMode is ServerManager.isFastConnect(), true when mode is 0.
     */
    void onProgressMode(boolean fastMode);

    void onConnectEnabled(boolean enabled);

    void onShowTips();

    void onShowConnectDialog();

    void onShowDisconnectDialog();

    void onServerUpdated(ServerItem item);

    void onMissingView();

    void onServiceInvalid();

    void onStopped();

    void onReconnect();

    void onPrepareVpn();

    void onStateChanged(ConnectionState state);
}
