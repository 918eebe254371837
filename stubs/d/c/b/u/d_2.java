// Stand-in for Volley's DiskBasedCache (obfuscated d.c.b.u.d_2): the queue's cache, which keeps no entries.
package d.c.b.u;

import java.io.File;

/**
 * Volley keeps an answer until the expiry its cache headers give; this stand-in keeps none, as if
 * every entry had expired, so every request goes to the network.
 */
public class d_2 {
    public d_2(File root) {
    }
}
