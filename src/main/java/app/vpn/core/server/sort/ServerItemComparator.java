/*
 * Sorts items with a default-seeded ServerComparator after handling null nodes itself.
 */
package app.vpn.core.server.sort;

import app.vpn.core.server.model.ServerItem;

import java.util.Comparator;

/**
 * Orders items by their nodes, best first; items without a node come last.
 */
public class ServerItemComparator implements Comparator<ServerItem> {
    public final ServerComparator nodeComparator = new ServerComparator();

    @Override
    public int compare(ServerItem a, ServerItem b) {
        if (a.node == null || b.node == null) {
            // Two null nodes compare equal; a null in a returns 1, placing it after b, and a null
            // in b returns -1.
            return a.node == b.node ? 0 : a.node == null ? 1 : -1;
        }
        return nodeComparator.compare(a.node, b.node);
    }
}
