/*
 * Scores both nodes with VpnUtils.computeScore using the same seed. It puts measured nodes before
 * unmeasured ones, then sorts ascending by score.
 */
package app.vpn.core.server.sort;

import app.vpn.core.server.model.ServerNode;
import app.vpn.util.VpnUtils;

import java.util.Comparator;

/**
 * Best server first: ascending score of the jittered delay and the load, as the server list
 * shows it. Servers without a measured delay come last.
 */
public class ServerComparator implements Comparator<ServerNode> {
    public long seed;

    public ServerComparator() {
        // the same default the server list uses before a refresh time is known
        this(1512259200220L);
    }

    public ServerComparator(long seed) {
        this.seed = seed;
    }

    @Override
    public int compare(ServerNode a, ServerNode b) {
        float scoreA = VpnUtils.computeScore(a.randomDelay, a.load, seed);
        float scoreB = VpnUtils.computeScore(b.randomDelay, b.load, seed);
        // A node counts as measured only with randomDelay of at least 0 and a positive score. A
        // node at -1 sorts after one at 80 whatever their scores.
        boolean measuredA = a.randomDelay >= 0 && scoreA > 0;
        boolean measuredB = b.randomDelay >= 0 && scoreB > 0;
        if (measuredA != measuredB) {
            return measuredA ? -1 : 1;
        }
        // Lower score first; Float.compare places NaN after every number.
        return Float.compare(scoreA, scoreB);
    }
}
