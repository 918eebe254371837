// Stand-in for Volley's CacheDispatcher: a thread that serves the cache queue.
package com.android.volley;

import android.os.Handler;

import com.android.volley.toolbox.DiskBasedCache;

import java.util.concurrent.BlockingQueue;

public class CacheDispatcher extends Thread {
    /** With interrupt(), ends the thread. */
    public volatile boolean mQuit;

    private final BlockingQueue<Request<?>> cacheQueue;
    private final BlockingQueue<Request<?>> networkQueue;

    /** The cache keeps no entries (see DiskBasedCache), so the cache and delivery are not needed here. */
    public CacheDispatcher(BlockingQueue<Request<?>> cacheQueue, BlockingQueue<Request<?>> networkQueue,
            DiskBasedCache cache, Handler delivery) {
        this.cacheQueue = cacheQueue;
        this.networkQueue = networkQueue;
    }

    @Override
    public void run() {
        // Unlike Volley's, it never calls initialize() on the cache before taking requests.
        while (true) {
            Request<?> request;
            try {
                request = cacheQueue.take();
            } catch (InterruptedException e) {
                if (mQuit) {
                    return;
                }
                continue;
            }
            // Every lookup misses, so the request goes on to the network.
            networkQueue.add(request);
        }
    }
}
