/*
 * Wraps one ServerNode; ServerManager and ServerItemComparator treat a null node as no server.
 */
package app.vpn.core.server.model;

/**
 * A server the user can connect to; node may be null when nothing matched.
 */
public class ServerItem {
    public ServerNode node;
}
