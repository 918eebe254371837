/*
 * Holds the VIP servers, reusing ServerConfig.Settings for their port list.
 */
package app.vpn.core.data.config;

import app.vpn.core.server.model.ServerNode;

import java.util.List;

/**
 * The VIP group of the server list, with its own ports.
 */
public class ServerEntry {
    public List<ServerNode> servers;
    public ServerConfig.Settings settings;
    public String address;
}
