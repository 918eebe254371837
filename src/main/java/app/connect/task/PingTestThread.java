/*
 * Runs one blocking ping pass over a given server list: each node becomes a PingResult,
 * SignalHelper tests them on ports from the current config, and the results are then copied back
 * into the nodes.
 */
package app.connect.task;

import com.jalmebex.freevpnmaster.Main_application;
import com.signallab.lib.SignalHelper;

import app.dalrato.StatStore;
import app.model.PingResult;
import app.vpn.ServerManager;
import app.vpn.core.server.model.ServerNode;
import app.vpn.util.VpnUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pings the given servers again on the free list's ports and writes the delays back into the
 * nodes.
 */
public class PingTestThread implements Runnable {
    public List<ServerNode> servers;

    public PingTestThread(List<ServerNode> servers) {
        this.servers = servers;
    }

    @Override
    public void run() {
        List<PingResult> records = new ArrayList<>();
        for (ServerNode node : servers) {
            records.add(new PingResult(node.ip, node.key));
        }
        // ServerManager.instance.config must already be set, since its ports are read here; the
        // records are read again afterwards, so testPing is expected to leave its results in them.
        SignalHelper.getInstance().testPing(records, VpnUtils.getPorts(ServerManager.instance.config, false), 3);
        for (PingResult record : records) {
            for (ServerNode node : servers) {
                VpnUtils.applyRecord(record, node);
            }
        }
        // Like ActivationThread: a reached server makes the ping results fresh again.
        if (VpnUtils.hasLoad(records)) {
            // The success time is saved only when at least one record reports a load; a pass that
            // reaches nothing leaves the old time.
            StatStore.savePingSuccessTime(Main_application.latestApp);
        }
    }
}
