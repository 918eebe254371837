// Stand-in for Volley's DiskBasedCache: the queue's cache, which keeps no entries.
package com.android.volley.toolbox;

import java.io.File;

/**
 * Volley keeps an answer until the expiry its cache headers give; this stand-in keeps none, as if
 * every entry had expired, so every request goes to the network.
 */
public class DiskBasedCache {
    public DiskBasedCache(File root) {
    }
}
