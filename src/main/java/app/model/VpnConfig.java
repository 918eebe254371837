/*
 * Carries VPN session settings: user id and token, host and key, UDP and TCP port lists, MTU, an
 * algorithm number, a session name, a configuration intent, and blacklist and DNS server lists.
 */
package app.model;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VpnConfig {

    public long userId;
    public long userToken;
    public String host;
    public String key;
    public int[] udpPorts;
    public int[] tcpPorts;
    public int mtu;
    public int algo;
    public boolean supportBt;
    public String sessionName;
    public PendingIntent configIntent;
    /**
     * Both lists start empty rather than null, so callers can add entries without creating them
     * first.
     */
    public List<String> blackList = new ArrayList<>();
    public List<String> dnsServers = new ArrayList<>();


    @Override
    public String toString() {
        // Port arrays go through Arrays.toString, which prints their contents, or null for an
        // unset array; every field, key included, appears in the text.
        return "VpnConfig{" +
                "userId=" + userId +
                ", userToken=" + userToken +
                ", host='" + host + '\'' +
                ", key='" + key + '\'' +
                ", udpPorts=" + Arrays.toString(udpPorts) +
                ", tcoPorts=" + Arrays.toString(tcpPorts) +
                ", mtu=" + mtu +
                ", algo=" + algo +
                ", supportBt=" + supportBt +
                ", sessionName='" + sessionName + '\'' +
                ", configIntent=" + configIntent +
                ", blackList=" + blackList +
                ", dnsServers=" + dnsServers +
                '}';
    }
}
