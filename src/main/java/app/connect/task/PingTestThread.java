package app.connect.task;

import com.jalmebex.freevpnmaster.Main_application;
import com.signallab.lib.SignalHelper;

import app.dalrato.StatStore;
import app.model.PingResult;
import app.vpn.ServerManager;
import app.vpn.core.data.config.ServerConfig;
import app.vpn.core.server.model.ServerNode;
import app.vpn.util.VpnUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pings the given servers again (free and VIP each on their config's ports) and writes the delays
 * back into the nodes.
 */
public class PingTestThread implements Runnable {
    public List<ServerNode> servers;

    public PingTestThread(List<ServerNode> servers) {
        this.servers = servers;
    }

    @Override
    public void run() {
        ServerManager manager = ServerManager.instance;
        ServerConfig config = manager == null ? null : manager.config;
        if (servers == null || config == null) {
            return;
        }
        boolean reached = false;
        for (boolean vip : new boolean[]{false, true}) {
            int[] ports = VpnUtils.getPorts(config, vip);
            List<PingResult> records = new ArrayList<>();
            for (ServerNode node : servers) {
                if (node.vip == vip) {
                    records.add(new PingResult(node.ip, node.key));
                }
            }
            if (ports == null || records.isEmpty()) {
                continue;
            }
            SignalHelper.getInstance().testPing(records, ports, 3);
            for (PingResult record : records) {
                for (ServerNode node : servers) {
                    if (node.vip == vip) {
                        VpnUtils.applyRecord(record, node);
                    }
                }
            }
            reached |= VpnUtils.hasLoad(records);
        }
        // Like ActivationThread: a reached server makes the ping results fresh again.
        if (reached && Main_application.latestApp != null) {
            StatStore.savePingSuccessTime(Main_application.latestApp);
        }
    }
}
