// Stand-in for Volley's CacheDispatcher (obfuscated d.c.b.c_2): a thread that serves the cache queue.
package d.c.b;

import android.os.Handler;

import d.c.b.u.d_2;

import java.util.concurrent.BlockingQueue;

public class c_2 extends Thread {
    /** quit: with interrupt(), ends the thread. */
    public volatile boolean q;

    private final BlockingQueue<m<?>> cacheQueue;
    private final BlockingQueue<m<?>> networkQueue;

    /** The cache keeps no entries (see d_2), so the cache and delivery are not needed here. */
    public c_2(BlockingQueue<m<?>> cacheQueue, BlockingQueue<m<?>> networkQueue, d_2 cache, Handler delivery) {
        this.cacheQueue = cacheQueue;
        this.networkQueue = networkQueue;
    }

    @Override
    public void run() {
        while (true) {
            m<?> request;
            try {
                request = cacheQueue.take();
            } catch (InterruptedException e) {
                if (q) {
                    return;
                }
                continue;
            }
            // Every lookup misses, so the request goes on to the network.
            networkQueue.add(request);
        }
    }
}
