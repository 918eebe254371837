/*
 * Holds the invite id read from the v2/invite/ reply.
 */
package app.net.data;

/**
 * The v2/invite/ reply.
 */
public class InviteResult {
    public int inviteId;

    public InviteResult() {
    }
}
