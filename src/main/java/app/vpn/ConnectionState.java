/*
 * Lists the states setState broadcasts; IDLE also triggers onIdle.
 */
package app.vpn;

/**
 * State of the VPN connection as ServerManager announces it to its listeners.
 */
public enum ConnectionState {
    IDLE, CONNECTING, CONNECTED, DISCONNECT, FAIL, ERROR, NET_ERROR
}
