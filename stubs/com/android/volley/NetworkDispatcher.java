// Stand-in for Volley's NetworkDispatcher: a thread that sends the requests of the network queue.
package com.android.volley;

import android.os.Handler;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

import java.util.concurrent.BlockingQueue;

public class NetworkDispatcher extends Thread {
    /** With interrupt(), ends the thread. */
    public volatile boolean mQuit;

    private final BlockingQueue<Request<?>> networkQueue;
    private final BasicNetwork network;
    private final Handler delivery;

    /** Answers are not written to the cache (see DiskBasedCache), so it is not kept. */
    public NetworkDispatcher(BlockingQueue<Request<?>> networkQueue, BasicNetwork network, DiskBasedCache cache,
            Handler delivery) {
        this.networkQueue = networkQueue;
        this.network = network;
        this.delivery = delivery;
    }

    @Override
    public void run() {
        while (true) {
            Request<?> request;
            try {
                request = networkQueue.take();
            } catch (InterruptedException e) {
                if (mQuit) {
                    return;
                }
                continue;
            }
            // Unlike Volley's, it performs every request without first checking whether it was
            // canceled.
            request.perform(network, delivery);
        }
    }
}
