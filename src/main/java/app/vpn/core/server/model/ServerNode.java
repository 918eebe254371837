/*
 * Plain data holder for one server; ServerComparator ranks by randomDelay and load. It defines no
 * equals, so lists compare nodes by identity.
 */
package app.vpn.core.server.model;

/**
 * One VPN server of the server list. Delays are in ms; -1 means not measured.
 */
public class ServerNode {
    public String id;
    public String name;
    public String ip;
    public String key;
    // ISO country code, e.g. "US"
    public String country;
    // empty for a country-level server
    public String city;
    public boolean vip;
    public boolean favorite;
    // server load in percent
    public int load;
    /**
     * Starts at -1 and stays there until a ping result is written.
     */
    public int pingDelay = -1;
    // the measured delay plus a little jitter, used for ranking
    public int randomDelay = -1;
}
