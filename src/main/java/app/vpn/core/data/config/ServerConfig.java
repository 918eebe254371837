/*
 * Plain data tree of the server list, read by ServerManager and VpnUtils.
 */
package app.vpn.core.data.config;

import app.vpn.core.server.model.ServerNode;

import java.util.List;

/**
 * The server list: the free servers, the VIP group and the ports they listen on.
 */
public class ServerConfig {
    public List<ServerNode> server;
    public ServerEntry vip;
    public Settings settings;

    public static class Settings {
        /**
         * buildConfig gets a node's ports from VpnUtils.getPorts, given this config and the node's
         * vip flag.
         */
        public List<Integer> ports;
    }
}
